/*
 * Gathers the proximity-radius settings of one promotion for the /Promotion/UpdateProximityRadius
 * service: a radius id, a custom range and four true/false flags. The values come either from a
 * PromotionProximityRadius object or from separate arguments, and both constructors copy the same
 * eight fields. getRequestUrl encodes each field and appends them after the server address and the
 * inherited serviceURL.
 */
package com.quavatia.da.business;

import com.quavatia.da.RequestDA;
import com.quavatia.dataelements.PromotionProximityRadius;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionUpdateProximityRadiusRequestDA extends RequestDA {

	public String Token = "";
	public long PromotionId = 0;
	public int ProximityRadiusId = 0;
	public int CustomRange = 0;
	public boolean Over200MilesFlag = false;
	public boolean RegisteredOutsideOfZip = false;
	public boolean RegisteredOutsideOfState = false;
	public boolean RegisteredOutsideOfCity = false;

	public PromotionUpdateProximityRadiusRequestDA(PromotionProximityRadius proximtyRadius) {
		super();
		
		this.serviceURL = "/Promotion/UpdateProximityRadius";
		
		// A null source object leaves the field defaults: an empty token, numeric fields at 0 and
		// all four flags false.
		if (proximtyRadius != null) {
			this.Token = proximtyRadius.Token;
			this.PromotionId = proximtyRadius.PromotionId;
			this.ProximityRadiusId = proximtyRadius.ProximityRadiusId;
			this.CustomRange = proximtyRadius.CustomRange;
			this.Over200MilesFlag = proximtyRadius.Over200MilesFlag;
			this.RegisteredOutsideOfZip = proximtyRadius.RegisteredOutsideOfZip;
			this.RegisteredOutsideOfState = proximtyRadius.RegisteredOutsideOfState;
			this.RegisteredOutsideOfCity = proximtyRadius.RegisteredOutsideOfCity;
		}

	}

	public PromotionUpdateProximityRadiusRequestDA(String token, 	
											   long promotionId,
											   int proximityRadiusId,
											   int customRange,
											   boolean over200MilesFlag,
											   boolean registeredOutsideOfZip,
											   boolean registeredOutsideOfState,
											   boolean registeredOutsideOfCity) {
		super();
		
		this.serviceURL = "/Promotion/UpdateProximityRadius";
		this.Token = token;
		this.PromotionId = promotionId;
		this.ProximityRadiusId = proximityRadiusId;
		this.CustomRange = customRange;
		this.Over200MilesFlag = over200MilesFlag;
		this.RegisteredOutsideOfZip = registeredOutsideOfZip;
		this.RegisteredOutsideOfState = registeredOutsideOfState;
		this.RegisteredOutsideOfCity = registeredOutsideOfCity;
	}

	@Override
	public String getRequestUrl(String serverAddress) {
		String result = "";

		String _token = "";
		String _promotionId = "";
		String _proximityRadiusId = "";
		String _customRange = "";
		String _over200MilesFlag = "";
		String _registeredOutsideOfZip = "";
		String _registeredOutsideOfState = ""; 
		String _registeredOutsideOfCity = "";
		
		try {
			// Token must be non-null, because trim on null throws NullPointerException and only
			// UnsupportedEncodingException is caught.
			_token = (URLEncoder.encode(Token.trim(),"UTF-8"));
			_promotionId = (URLEncoder.encode(Long.toString(PromotionId).trim(),"UTF-8"));
			_proximityRadiusId = (URLEncoder.encode(Integer.toString(ProximityRadiusId).trim(),"UTF-8"));
			_customRange = (URLEncoder.encode(Integer.toString(CustomRange).trim(),"UTF-8"));
			// Each flag is written as the literal text true or false, which encoding leaves
			// unchanged.
			_over200MilesFlag = (URLEncoder.encode(Over200MilesFlag ? "true" : "false","UTF-8"));
			_registeredOutsideOfZip = (URLEncoder.encode(RegisteredOutsideOfZip ? "true" : "false","UTF-8"));
			_registeredOutsideOfState = (URLEncoder.encode(RegisteredOutsideOfState ? "true" : "false","UTF-8"));
			_registeredOutsideOfCity = (URLEncoder.encode(RegisteredOutsideOfCity ? "true" : "false","UTF-8"));

			result = serverAddress + serviceURL +
		       "?token=" + _token +
		       "&promotionid=" + _promotionId + 
		       (_proximityRadiusId.length() > 0  ? "&proximityRadiusId=" + _proximityRadiusId : "") +
		       (_customRange.length() > 0 ? "&customRange=" + _customRange : "") +
		       "&over200MilesFlag=" + _over200MilesFlag +
		       "&registeredOutsideOfZip=" + _registeredOutsideOfZip +
		       "&registeredOutsideOfState=" + _registeredOutsideOfState +
		       "&registeredOutsideOfCity=" + _registeredOutsideOfCity;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// An empty string signals failure. UTF-8 is available on every Java platform, so this
			// path is not expected to run.
			result = "";
		}

		return result;
	}

}
