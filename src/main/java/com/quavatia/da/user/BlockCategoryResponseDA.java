/*
 * Declares no members; the block-category reply uses ResponseDA behavior unchanged.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class BlockCategoryResponseDA extends ResponseDA
{
}
