/*
 * Reply for /Business/RegisterStep2; construction is left entirely to ResponseDA.
 */
package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class BusinessRegistrationStep2ResponseDA extends ResponseDA
{
    // MARK: -  - Initialization and cleanup
    
    public BusinessRegistrationStep2ResponseDA()
    {
        super();
    }
}
