/*
 * Declares no members, so a reply to the add-budget request is handled entirely by ResponseDA.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class PromotionAddBudgetResponseDA extends ResponseDA 
{
}
