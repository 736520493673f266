package com.quavatia.da.business;

import com.quavatia.da.ResponseDA;

public class BusinessRegistrationStep1ResponseDA extends ResponseDA
{
    // MARK: -  - Variables and Properties
    
    public String Token = "";
    
    // MARK: -  - Initialization and cleanup
    
    public BusinessRegistrationStep1ResponseDA()
    {
        super();
    }
    // MARK: - Process response
    
    @Override
    public void processResponse(String results)
    {
        
        Token = results;
    }
    
}
