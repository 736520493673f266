/*
 * Declares no members of its own, so all response handling comes from ResponseDA.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class LikeDealResponseDA extends ResponseDA {
}
