/*
 * Holds the inputs for one update of a promotion's base-cost timing and turns them into a query
 * URL for the /Promotion/UpdateBaseCostTiming service. The constructor stores the token and ids as
 * given and passes each of the five date strings through Utility.StringAMPNDateToUtcStringDate
 * once. getRequestUrl then only trims and URL-encodes the stored values. The service path is kept
 * in the inherited serviceURL field and joined to the server address the caller passes in.
 */
package com.quavatia.da.business;

import com.quavatia.common.Utility;
import com.quavatia.da.RequestDA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionUpdateBaseCostTimingRequestDA extends RequestDA {

	public String Token = "";
	public long PromotionId = 0;
	public long BaseCostTimingId = 0;
	public String BaseCostTimingScheduledAt = "";
	public String BaseCostTimingStarts = "";
	public String BaseCostTimingEnds = "";
	public String BaseCostAddTimingStarts = "";
	public String BaseCostAddTimingEnds = "";

	public PromotionUpdateBaseCostTimingRequestDA(String token, 
			long promotionId, 
			long baseCostTimingId,
			String baseCostTimingScheduledAt,
			String baseCostTimingStarts,
			String baseCostTimingEnds,
			String baseCostAddTimingStarts, 
			String baseCostAddTimingEnds) {
		
		super();
		
		this.serviceURL = "/Promotion/UpdateBaseCostTiming";
		
		this.Token = token;
		this.PromotionId = promotionId;
		this.BaseCostTimingId = baseCostTimingId;
		// Dates are converted here, at construction, so later writes to these public fields skip
		// the conversion and are sent as written.
		this.BaseCostTimingScheduledAt = Utility.StringAMPNDateToUtcStringDate(baseCostTimingScheduledAt);
		this.BaseCostTimingStarts = Utility.StringAMPNDateToUtcStringDate(baseCostTimingStarts);
		this.BaseCostTimingEnds = Utility.StringAMPNDateToUtcStringDate(baseCostTimingEnds);
		this.BaseCostAddTimingStarts = Utility.StringAMPNDateToUtcStringDate(baseCostAddTimingStarts);
		this.BaseCostAddTimingEnds = Utility.StringAMPNDateToUtcStringDate(baseCostAddTimingEnds);

	}

	@Override
	public String getRequestUrl(String serverAddress) {
		String result = "";
		String _token = "";
		String _promotionId = "";
		String _baseCostTimingId = "";
		String _baseCostTimingScheduledAt = "";
		String _baseCostTimingStarts = "";
		String _baseCostTimingEnds = "";
		String _baseCostAddTimingStarts = ""; 
		String _baseCostAddTimingEnds = "";

		try {
			// Every String field must be non-null here, because trim on null throws
			// NullPointerException and this catch does not handle it.
			_token = (URLEncoder.encode(Token.trim(),"UTF-8"));
			_promotionId = (URLEncoder.encode(Long.toString(PromotionId).trim(),"UTF-8"));
			_baseCostTimingId = (URLEncoder.encode(Long.toString(BaseCostTimingId).trim(),"UTF-8"));
			_baseCostTimingScheduledAt = URLEncoder.encode(BaseCostTimingScheduledAt.trim(),"UTF-8");
			_baseCostTimingStarts = URLEncoder.encode(BaseCostTimingStarts.trim(),"UTF-8");
			_baseCostTimingEnds = URLEncoder.encode(BaseCostTimingEnds.trim(),"UTF-8");
			_baseCostAddTimingStarts = URLEncoder.encode(BaseCostAddTimingStarts.trim(),"UTF-8"); 
			_baseCostAddTimingEnds = URLEncoder.encode(BaseCostAddTimingEnds.trim(),"UTF-8");
			result = serverAddress + serviceURL +
		        "?token=" + _token +
		        "&promotionid=" + _promotionId +
		        "&baseCostTimingId=" + _baseCostTimingId +
		        "&baseCostTimingScheduledAt=" + _baseCostTimingScheduledAt +
		        "&baseCostTimingStarts=" + _baseCostTimingStarts +
		        "&baseCostTimingEnds=" + _baseCostTimingEnds +
		        "&baseCostTimingStartsWithinDay="+ _baseCostAddTimingStarts +
		        "&baseCostTimingEndsWithinDay="+ _baseCostAddTimingEnds;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Every Java platform must support UTF-8, so this branch is not expected to run; an
			// empty string tells the caller the URL could not be built.
			result = "";
		}

		
		return result;
	}

}
