/*
 * Response type for the category-add call; it adds no members to ResponseDA.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class PromotionCategoriesAddResponseDA extends ResponseDA 
{
}
