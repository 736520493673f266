/*
 * Empty ResponseDA subclass naming the reply to disliking a promotion.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class DislikeDealResponseDA extends ResponseDA
{
}
