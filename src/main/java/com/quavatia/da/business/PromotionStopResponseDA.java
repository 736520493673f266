/*
 * Adds nothing to ResponseDA, so a stop reply is handled entirely by inherited code.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class PromotionStopResponseDA extends ResponseDA 
{
}
