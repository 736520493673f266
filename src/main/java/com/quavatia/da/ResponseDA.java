/*
 * Parses server replies with SAX. parseDocument builds a namespace-aware parser with this object
 * as content handler, so subclass startElement and endElement overrides run in document order and
 * fill public result fields. characters appends element text to mXMLProperty, and subclasses push
 * and pop element names on mInheritanceArray to know an element's parent. startDocument clears
 * neither, so a second parse with the same object starts from the first parse's leftovers.
 * processResponse and finishProcessing are empty hooks for subclasses that take a raw string reply
 * or need a pass over the complete parsed data.
 */
package com.quavatia.da;

import com.quavatia.controllers.DataConnection;

import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ResponseDA extends DefaultHandler{
	public RequestDA request;
	
	/**
	 * Subclasses set this to the element just opened; startDocument resets it to the empty string.
	 */
	protected String mCurrentLocalName = "";
	protected boolean mValidResponse = false;
	/**
	 * Collects element text from characters. A subclass reads it in endElement and must empty it
	 * when an element starts; otherwise text from earlier elements, including whitespace between
	 * tags, stays in front. LoginResponseDA empties it with setLength(0).
	 */
	public StringBuilder mXMLProperty = new StringBuilder();
	/**
	 * Stack of open element names that subclasses keep with add, getLast and removeLast. getLast
	 * on an empty list throws NoSuchElementException, which LoginResponseDA wraps in SAXException.
	 */
	protected LinkedList<String> mInheritanceArray = new LinkedList<String>();
	
	public DataConnection.AfterUpdateFinishedCallBack callback;
	
	public boolean Success;
	public int Code;
	public String Message;
	
	/**
	 * Subclasses check this before decoding &lt; and &gt;; when true, the text is used as
	 * received.
	 */
	public boolean mIsCDATA;
	
	/**
	 * Names are compared with equals against the SAX localName or passed to Attributes.getValue,
	 * so a match must be exact, case included. Several constants share a value, so either constant
	 * matches the same name.
	 */
	protected static final String kAddress = "Address";
	protected static final String kAmount = "Amount";
	protected static final String kAttributeCategoryDescription = "CategoryDescription";
	/**
	 * Same value as kAttributeCategoryDescription.
	 */
	protected static final String kAttributeCategoryDescriptionTemp = "CategoryDescription";
	/**
	 * Same value as kAttributeId, so the two give the same getValue lookup.
	 */
	protected static final String kAttributeCategoryId = "Id";
	protected static final String kAttributeClosed = "Closed";
	/**
	 * Unlike kAttributeName, whose value is just "Name", this value keeps the Attribute prefix, so
	 * it matches only a name spelled AttributeDislikes. kAttributeLikes works the same way.
	 */
	protected static final String kAttributeDislikes = "AttributeDislikes";
	protected static final String kAttributeEnd = "End";
	protected static final String kAttributeId = "Id";
	protected static final String kAttributeIsSingularSelection = "IsSingularSelection";
	protected static final String kAttributeLikes = "AttributeLikes";
	protected static final String kAttributeName = "Name";
	protected static final String kAttributeParentId = "ParentId";
	protected static final String kAttributeStart = "Start";
	protected static final String kAttributeTextData = "TextData";
	protected static final String kBalance = "Balance";
	protected static final String kBaseCost = "BaseCost";
	protected static final String kBaseCostTiming = "BaseCostTiming";
	protected static final String kBaseCostTimingEnds = "BaseCostTimingEnds";
	protected static final String kBaseCostTimingEndsWithinDay = "BaseCostTimingEndsWithinDay";
	protected static final String kBaseCostTimingFixedCost = "BaseCostTimingFixedCost";
	protected static final String kBaseCostTimingId = "BaseCostTimingId";
	protected static final String kBaseCostTimingName = "BaseCostTimingName";
	protected static final String kBaseCostTimingRatePerPush = "BaseCostTimingRatePerPush";
	protected static final String kBaseCostTimingScheduledAt = "BaseCostTimingScheduledAt";
	protected static final String kBaseCostTimingStarts = "BaseCostTimingStarts";
	protected static final String kBaseCostTimingStartsWithinDay = "BaseCostTimingStartsWithinDay";
	protected static final String kBillingAddress1 = "BillingAddress1";
	protected static final String kBillingAddress2 = "BillingAddress2";
	protected static final String kBillingCity = "BillingCity";
	protected static final String kBillingState = "BillingState";
	protected static final String kBillingStateCode = "BillingStateCode";
	protected static final String kBillingStreetAddress = "BillingStreetAddress";
	protected static final String kBillingStreetAddress2 = "BillingStreetAddress2";
	protected static final String kBillingUse = "BillingUse";
	protected static final String kBillingZipCode = "BillingZipCode";
	protected static final String kBody = "Body";
	protected static final String kBudget = "Budget";
	protected static final String kBusiness = "Business";
	protected static final String kBusinessHours = "BusinessHours";
	protected static final String kBusinessId = "BusinessId";
	protected static final String kBusinessLatitude = "BusinessLatitude";
	protected static final String kBusinessLongitude = "BusinessLongitude";
	protected static final String kBusinessName = "BusinessName";
	protected static final String kBusinessPhone = "BusinessPhone";
	protected static final String kBusinessUserInfo = "BusinessUserInfo";
	protected static final String kBusinesses = "Businesses";
	protected static final String kCampaignBudget = "CampaignBudget";
	protected static final String kCardId = "CardId";
	/**
	 * ProfileCategoriesGetAllResponseDA pushes this on the stack and requires it before any
	 * Category.
	 */
	protected static final String kCategories = "Categories";
	protected static final String kCategoriesPrice = "CategoriesPrice";
	protected static final String kCategory = "Category";
	protected static final String kCellPhone = "CellPhone";
	protected static final String kCheckIn = "CheckIn";
	protected static final String kCheckIns = "CheckIns";
	protected static final String kCheckinCode = "CheckinCode";
	protected static final String kCheckinText = "CheckinText";
	protected static final String kCity = "City";
	protected static final String kCode = "Code";
	protected static final String kConfirmationNo = "ConfirmationNo";
	protected static final String kCostTimingFixedCost = "CostTimingFixedCost";
	protected static final String kCostTimingRatePerPush = "CostTimingRatePerPush";
	protected static final String kCreatedDate = "CreatedDate";
	protected static final String kCredit = "Credit";
	protected static final String kCreditCardExpDate = "CreditCardExpDate";
	protected static final String kCreditCardName = "CreditCardName";
	protected static final String kCreditCardNo = "CreditCardNo";
	protected static final String kCreditCardPin = "CreditCardPin";
	protected static final String kCurrentAccoutnBalance = "CurrentAccoutnBalance";
	protected static final String kCustomRange = "CustomRange";
	protected static final String kData = "Data";
	protected static final String kDate = "Date";
	protected static final String kDay = "Day";
	protected static final String kDeal = "Deal";
	protected static final String kDealId = "DealId";
	protected static final String kDealName = "DealName";
	protected static final String kDeals = "Deals";
	protected static final String kDebit = "Debit";
	protected static final String kDescription = "Description";
	protected static final String kDetails = "Details";
	protected static final String kDislikes = "Dislikes";
	protected static final String kDistance = "Distance";
	protected static final String kEmail = "Email";
	protected static final String kFax = "Fax";
	protected static final String kFixedCost = "FixedCost";
	protected static final String kFlatFee = "FlatFee";
	protected static final String kFriClosed = "FriClosed";
	protected static final String kFriFrom = "FriFrom";
	protected static final String kFriTo = "FriTo";
	protected static final String kFromRadius = "FromRadius";
	protected static final String kFromSystemLogin = "FromSystemLogin";
	protected static final String kFullPath = "FullPath";
	/**
	 * Lowercase, unlike the other names, and matched exactly, so it does not match "Gmt".
	 */
	protected static final String kGmt = "gmt";
	protected static final String kIsFavorite = "IsFavorite";
	protected static final String kIsFeedbackLeft = "IsFeedbackLeft";
	protected static final String kLastCheckinDate = "LastCheckinDate";
	protected static final String kLatitude = "Latitude";
	protected static final String kLeft = "Left";
	protected static final String kLeftMoney = "LeftMoney";
	protected static final String kLeftPushes = "LeftPushes";
	protected static final String kLikes = "Likes";
	protected static final String kLogin = "Login";
	protected static final String kLoginType = "LoginType";
	protected static final String kLongitude = "Longitude";
	protected static final String kMaxPushes = "MaxPushes";
	protected static final String kMessage = "Message";
	protected static final String kMessageId = "MessageId";
	protected static final String kMinutesLeft = "MinutesLeft";
	protected static final String kMonClosed = "MonClosed";
	protected static final String kMonFrom = "MonFrom";
	protected static final String kMonTo = "MonTo";
	/**
	 * Same value as kAttributeName.
	 */
	protected static final String kName = "Name";
	protected static final String kOpen24_7 = "Open24_7";
	protected static final String kOutsideRadiusFixedCost = "OutsideRadiusFixedCost";
	protected static final String kOutsideRadiusRatePerPush = "OutsideRadiusRatePerPush";
	protected static final String kOver200MilesFlag = "Over200MilesFlag";
	protected static final String kPassword = "Password";
	protected static final String kPhone = "Phone";
	protected static final String kPictureUrl = "PictureUrl";
	protected static final String kPriceRange = "PriceRange";
	protected static final String kProfile = "Profile";
	protected static final String kPromixityRadiusFixedCost = "PromixityRadiusFixedCost";
	protected static final String kPromixityRadiusRatePerPush = "PromixityRadiusRatePerPush";
	protected static final String kPromotion = "Promotion";
	protected static final String kPromotionId = "PromotionId";
	protected static final String kPromotionName = "PromotionName";
	protected static final String kPromotionNumber = "PromotionNumber";
	protected static final String kPromotionStatus = "PromotionStatus";
	protected static final String kPromotionText = "PromotionText";
	protected static final String kProximityFromRadius = "ProximityFromRadius";
	protected static final String kProximityPrice = "ProximityPrice";
	protected static final String kProximityRadius = "ProximityRadius";
	protected static final String kProximityRadiusId = "ProximityRadiusId";
	protected static final String kProximityRadiusOutside = "ProximityRadiusOutside";
	protected static final String kProximityRadiusOutsideCode = "ProximityRadiusOutsideCode";
	protected static final String kProximityRadiuses = "ProximityRadiuses";
	protected static final String kProximityToRadius = "ProximityToRadius";
	protected static final String kPushes = "Pushes";
	protected static final String kPushesCount = "PushesCount";
	protected static final String kRate = "Rate";
	protected static final String kRatePerPush = "RatePerPush";
	protected static final String kRating = "Rating";
	protected static final String kReferencedBy = "ReferencedBy";
	protected static final String kRegisteredOutsideOfCity = "RegisteredOutsideOfCity";
	protected static final String kRegisteredOutsideOfState = "RegisteredOutsideOfState";
	protected static final String kRegisteredOutsideOfZip = "RegisteredOutsideOfZip";
	/**
	 * LoginResponseDA requires this element to be open before it accepts any closing tag.
	 */
	protected static final String kResult = "Result";
	protected static final String kReview = "Review";
	protected static final String kReviews = "Reviews";
	protected static final String kSatClosed = "SatClosed";
	protected static final String kSatFrom = "SatFrom";
	protected static final String kSatTo = "SatTo";
	protected static final String kSecurityToken = "SecurityToken";
	protected static final String kSetting = "Setting";
	protected static final String kSpent = "Spent";
	protected static final String kSpentMoney = "SpentMoney";
	protected static final String kSpentPushes = "SpentPushes";
	protected static final String kStateCode = "StateCode";
	protected static final String kStatusCode = "StatusCode";
	protected static final String kStreetAddress1 = "StreetAddress1";
	protected static final String kStreetAddress2 = "StreetAddress2";
	protected static final String kSubject = "Subject";
	protected static final String kSuccess = "Success";
	protected static final String kSunClosed = "SunClosed";
	protected static final String kSunFrom = "SunFrom";
	protected static final String kSunTo = "SunTo";
	protected static final String kText = "Text";
	protected static final String kThuClosed = "ThuClosed";
	protected static final String kThuFrom = "ThuFrom";
	protected static final String kThuTo = "ThuTo";
	protected static final String kTiming = "Timing";
	protected static final String kTimingCost = "TimingCost";
	protected static final String kToRadius = "ToRadius";
	protected static final String kTodaysCode = "TodaysCode";
	protected static final String kTollFreePhone = "TollFreePhone";
	protected static final String kTransaction = "Transaction";
	protected static final String kTransactionDetails = "TransactionDetails";
	protected static final String kTransactionHistory = "TransactionHistory";
	protected static final String kTransactionId = "TransactionId";
	protected static final String kTueClosed = "TueClosed";
	protected static final String kTueFrom = "TueFrom";
	protected static final String kTueTo = "TueTo";
	protected static final String kType = "Type";
	protected static final String kTypeDescription = "TypeDescription";
	protected static final String kUnused = "Unused";
	protected static final String kUnusedMoney = "UnusedMoney";
	protected static final String kUnusedPushes = "UnusedPushes";
	protected static final String kUseBusinessAddress = "UseBusinessAddress";
	protected static final String kUserId = "UserId";
	protected static final String kUserName = "UserName";
	protected static final String kUserPictureUrl = "UserPictureUrl";
	protected static final String kValue = "Value";
	protected static final String kWeb = "Web";
	/**
	 * Same value as kWeb.
	 */
	protected static final String kWebAddress = "Web";
	protected static final String kWedClosed = "WedClosed";
	protected static final String kWedFrom = "WedFrom";
	protected static final String kWedTo = "WedTo";
	protected static final String kWizardData = "WizardData";
	protected static final String kZipCode = "ZipCode";
	
	
	
	//Response callbacks
	public void processResponse(String result){} 
	/**
	 * Does nothing by default; ProfileCategoriesGetAllResponseDA overrides it for a pass that
	 * needs the complete list, which exists only once parsing is done.
	 */
	public void finishProcessing(){}

	/**
	 * Extends Throwable rather than Exception, so catch (Exception) blocks do not catch it, and as
	 * a checked type every caller of parseDocument must declare or catch it. It is a non-static
	 * inner class, so each instance belongs to a ResponseDA. It carries no message or cause; the
	 * original failure only reaches printStackTrace.
	 */
	public class XMLParseException extends Throwable{
		private static final long serialVersionUID = 2398234128492301066L;
	}
	public void error(SAXParseException arg0) throws SAXException{
		 super.error(arg0);
	 }
	
	
	public void warning(SAXParseException arg0) throws SAXException {
	  super.warning(arg0);
	}
	
	
	/**
	 * SAX may deliver one element's text in several calls, so appending rather than assigning
	 * collects all of it, e.g. "ab" then "cd" leaves "abcd".
	 */
	public void characters(char ch[], int start, int length) throws SAXException {	 
		if (mXMLProperty!=null)
			mXMLProperty.append(ch, start, length);
	  
	  super.characters(ch, start, length);
	}
	
	
	/**
	 * Runs once per parse, before any element event.
	 */
	public void startDocument() throws SAXException {
	  mCurrentLocalName = "";
	  super.startDocument();
	}
	
	public void endDocument() throws SAXException {
	   super.endDocument();
	}

	
	/**
	 * Whitespace the parser reports here bypasses characters, so it never reaches mXMLProperty.
	 */
	public void ignorableWhitespace(char ch[], int start, int length)throws SAXException {
	    super.ignorableWhitespace(ch, start, length);
	}
	
	/**
	 * Decodes only &lt; and &gt;. The parser has already resolved entities once, so this handles
	 * doubly escaped text: "&amp;lt;b&amp;gt;" in the XML arrives as "&lt;b&gt;" and becomes
	 * "<b>". Other entities such as &amp; are left unchanged.
	 */
	protected String replaceSpecialCharactersInString(String aStr){
		String output = aStr;
		// Each replace covers every occurrence, e.g. "&lt;a&gt;&lt;b&gt;" becomes "<a><b>".
		output = output.replace("&lt;","<");
		output = output.replace("&gt;",">");
		
		return output;
	}
	
	
	/**
	 * Runs the whole parse synchronously on the calling thread. Subclass handlers fire inside
	 * xr.parse, and any failure there ends as an XMLParseException.
	 */
	public void parseDocument(InputStream docStream)  throws ResponseDA.XMLParseException{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which every subclass comparison
		// uses; without it, SAX parsers may pass an empty localName.
		spf.setNamespaceAware(true);
		try {
			// Turns off loading of external general and parameter entities. A factory that rejects
			// a feature throws here, and the empty catch lets parsing go on with its default
			// setting; if the first call throws, the second is not attempted.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e1) {
			// the platform parser may not recognise these features
		}
		SAXParser sp = null;
		try {
			sp = spf.newSAXParser();
		} 
		catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} 
		catch (SAXException e1) {
			e1.printStackTrace();
		}
	    XMLReader xr = null;
		try {
			xr = sp.getXMLReader();
		} 
		catch (SAXException e1) {
			e1.printStackTrace();
		}
		
	    // Only a content handler is set, so parse events go to this object's overrides.
	    xr.setContentHandler(this);

	    try {      
	      // The InputSource has no encoding set, so the parser takes the encoding from the XML
	      // declaration or byte order mark.
	      InputSource inStream = new InputSource(docStream); 
	      xr.parse(inStream);
	    } 
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    	// Every exception is printed and replaced by an XMLParseException with no message or
	    	// cause. This includes a subclass's SAXException carrying a message, such as the
	    	// malformed-XML ones.
	    	throw new XMLParseException();
	    }
	}
}
