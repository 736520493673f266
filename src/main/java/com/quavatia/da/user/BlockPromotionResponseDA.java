/*
 * Empty ResponseDA subclass that types the reply to blocking a promotion.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class BlockPromotionResponseDA extends ResponseDA
{
}
