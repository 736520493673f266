/*
 * Empty subclass: the add-deal-review reply gets all its behavior from ResponseDA.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class AddDealReviewResponseDA extends ResponseDA
{
}
