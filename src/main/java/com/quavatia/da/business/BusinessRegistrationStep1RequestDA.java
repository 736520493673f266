/*
 * Builds the first-step URL for /Business/RegisterStep1 from a BusinessRegistration record. It
 * carries the credential id plus email, business name, web, phones, fax and street address. The
 * remaining fields, from description through billing, are sent by
 * BusinessRegistrationStep2RequestDA, whose query uses a token instead of the id. The Step1
 * response stores the whole reply body as Token.
 */
package com.quavatia.da.business;

import com.quavatia.controllers.DataCoding;
import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.BusinessRegistration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BusinessRegistrationStep1RequestDA extends RequestDA 
{
    // MARK: -  - Variables and Properties
    
    public BusinessRegistration BussinesRegistrationInfo;
    
    // MARK: -  - Initialization and cleanup
    
    public  BusinessRegistrationStep1RequestDA(BusinessRegistration bussinesRegistrationInfo)
    {
        // No image is taken here, unlike Step2 and the one-step request.
        serviceURL = "/Business/RegisterStep1";
        BussinesRegistrationInfo = bussinesRegistrationInfo;
    }
    
    @Override
    public String getRequestUrl(String baseUrl)
    {
        // Returned as null if encoding fails.
        String url = null;
        
        // Only user name and password are trimmed, before DataCoding turns them into the id value.
        // A null in any field read here throws NullPointerException, which escapes because only
        // UnsupportedEncodingException is caught.
        try
        {
            // The URL components must be escaped in case some of them contain blank spaces or other garbage
            url = baseUrl + this.serviceURL + "?" + "id=" + URLEncoder.encode((new DataCoding(BussinesRegistrationInfo.UserName.trim(), BussinesRegistrationInfo.UserPassword.trim())).getCredentials(false), "UTF-8") 
                  + "&email=" + URLEncoder.encode(BussinesRegistrationInfo.Email, "UTF-8") + "&businessName=" + URLEncoder.encode(BussinesRegistrationInfo.BusinessName,"UTF-8") 
                  + "&web=" + URLEncoder.encode(BussinesRegistrationInfo.Web,"UTF-8") + "&businessPhone=" + URLEncoder.encode(BussinesRegistrationInfo.BusinessPhone, "UTF-8") 
                  + "&cellPhone=" + URLEncoder.encode(BussinesRegistrationInfo.CellPhone, "UTF-8") + "&tollFreePhone=" + URLEncoder.encode(BussinesRegistrationInfo.TollFreePhone,"UTF-8") 
                  + "&fax=" + URLEncoder.encode(BussinesRegistrationInfo.Fax,"UTF-8") + "&streetAddress=" + URLEncoder.encode(BussinesRegistrationInfo.StreetAddress,"UTF-8") 
                  + "&streetAddress2=" + URLEncoder.encode(BussinesRegistrationInfo.StreetAddress2,"UTF-8") + "&city=" + URLEncoder.encode(BussinesRegistrationInfo.City,"UTF-8") 
                  + "&state=" + URLEncoder.encode(BussinesRegistrationInfo.State,"UTF-8") + "&zip=" + URLEncoder.encode(BussinesRegistrationInfo.Zip,"UTF-8");
        }
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
            url = null;
        }  
        
        return url;
    }
}
