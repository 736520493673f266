/*
 * A DataElement subtype that adds no fields or methods of its own.
 */
package com.quavatia.dataelements;

public class PromotionWizardInfo extends DataElement 
{
}
