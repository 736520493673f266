/*
 * Declares no members, so the add-business-review reply is handled entirely by ResponseDA.
 */
package com.quavatia.da.user;

import com.quavatia.da.ResponseDA;

public class AddBusinessReviewResponseDA extends ResponseDA
{
}
