/*
 * Shows a read-only review of a promotion's costs, budget, targeting and image, then submits that
 * promotion by id through a DataConnection. Data comes in through setPromotionDetails (a server
 * record whose image is loaded by promotion id) or setPromotionReview (a PromotionReview built in
 * memory with its own Drawable); both call populateForm, which fills the views, so onCreateView
 * must already have run. submit starts at most one request at a time and only when an id is set.
 * doAfterUpdate clears that request, then on success hands off to WizardActivity.submit or the
 * registered callback, and otherwise shows an error.
 */
package com.quavatia.ui.fragments.business;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatia.R;
import com.quavatia.common.ImageUitils;
import com.quavatia.controllers.DataConnection;
import com.quavatia.da.ResponseDA;
import com.quavatia.da.business.PromotionSubmitRequestDA;
import com.quavatia.da.business.PromotionSubmitResponseDA;
import com.quavatia.dataelements.Category;
import com.quavatia.dataelements.PromotionDetails;
import com.quavatia.interfaces.IFormFragment;
import com.quavatia.interfaces.IShowProgres;
import com.quavatia.interfaces.ISubmitForm;
import com.quavatia.service.UserEnv;
import com.quavatia.ui.business.WizardActivity;
import com.quavatia.ui.fragments.MessageBoxFragment;

import java.util.List;

public class PromotionReviewFragment extends Fragment implements IFormFragment, ISubmitForm, DataConnection.AfterUpdateFinishedCallBack {

    /**
     * Holds the figures the review screen shows: a fixed cost and a per-push cost for each of four
     * parts (base, proximity radius, outside, timing), plus the budget and display-only fields.
     * Every cost starts at 0 until set.
     */
    public static class PromotionReview {
        private  
        float mFixedBaseCost = 0f;
        private  
        float mPerPushBaseCost = 0f;
        private  
        float mFixedProxRadiusCost = 0f;
        private  
        float mPerPushProxRadiusCost = 0f;
        private  
        float mFixedOutsideCost = 0f;
        private  
        float mPerPushOutsideCost = 0f;
        private  
        float mFixedTimingCost = 0f;
        private  
        float mPerPushTimingCost = 0f;
        private float mBudget;
        private String mRadius;
        private String mTiming;
        private String mName;
        private String mDescription;
        private Drawable mImage;
        private List<Category> mCategories;
        /**
         * Only changes the radius line that populateForm shows; calculateMaxPushes counts the
         * outside costs whether or not this is set.
         */
        private boolean IsOutsideSelected = false;
        
        
		
		/**
		 * @return the isOutsideSelected
		 */
		public boolean getIsOutsideSelected() {
			return IsOutsideSelected;
		}
		
		/**
		 * @param value the isOutsideSelected to set
		 */
		public void setIsOutsideSelected(boolean value) {
			IsOutsideSelected = value;
		}
        /**
         * Takes all fixed costs off the budget, then divides what is left by the summed per-push
         * cost and truncates. Example: budget 100, fixed 10+5+0+5=20 leaves 80; per-push
         * 0.5+0.25+0.25+0.5=1.5 gives 80/1.5=53.3, so 53.
         */
        public int calculateMaxPushes(){
            float budget = getBudget();
            
            //subtract fixed costs from budget
            budget -= (getFixedBaseCost()
                    + getFixedOutsideCost()
                    + getFixedProxRadiusCost()
                    + getFixedTimingCost());
            // A budget that does not exceed the fixed costs allows no pushes at all.
            if(budget <= 0f) return 0;
            float pushCost = (getPerPushBaseCost()
                    +getPerPushOutsideCost()
                    + getPerPushProxRadiusCost()
                    + getPerPushTimingCost());
            
            // Returning 0 here keeps a zero or negative per-push total out of the division.
            if(pushCost <= 0) return 0;
            return (int)(budget / pushCost);
        }
        
		public  
        float getFixedBaseCost() {
			return mFixedBaseCost;
		}
		public  
        void setFixedBaseCost(float mFixedBaseCost) {
			this.mFixedBaseCost = mFixedBaseCost;
		}
		public  
        float getPerPushBaseCost() {
			return mPerPushBaseCost;
		}
		public  
        void setPerPushBaseCost(float mPerPushBaseCost) {
			this.mPerPushBaseCost = mPerPushBaseCost;
		}
		public  
        float getFixedProxRadiusCost() {
			return mFixedProxRadiusCost;
		}
		public  
        void setFixedProxRadiusCost(float mFixedProxRadiusCost) {
			this.mFixedProxRadiusCost = mFixedProxRadiusCost;
		}
		public  
        float getPerPushProxRadiusCost() {
			return mPerPushProxRadiusCost;
		}
		public  
        void setPerPushProxRadiusCost(float mPerPushProxRadiusCost) {
			this.mPerPushProxRadiusCost = mPerPushProxRadiusCost;
		}
		public  
        float getFixedOutsideCost() {
			return mFixedOutsideCost;
		}
		public  
        void setFixedOutsideCost(float mFixedOutsideCost) {
			this.mFixedOutsideCost = mFixedOutsideCost;
		}
		public  
        float getPerPushOutsideCost() {
			return mPerPushOutsideCost;
		}
		public  
        void setPerPushOutsideCost(float mPerPushOutsideCost) {
			this.mPerPushOutsideCost = mPerPushOutsideCost;
		}
		public  
        float getFixedTimingCost() {
			return mFixedTimingCost;
		}
		public  
        void setFixedTimingCost(float mFixedTimingCost) {
			this.mFixedTimingCost = mFixedTimingCost;
		}
		public  
        float getPerPushTimingCost() {
			return mPerPushTimingCost;
		}
		public  
        void setPerPushTimingCost(float mPerPushTimingCost) {
			this.mPerPushTimingCost = mPerPushTimingCost;
		}
		public float getBudget(){
			return mBudget;
		}
        public void setBudget(float mBudget) {
            this.mBudget = mBudget;
        }
        /**
         * @return the mCategories
         */
        public List<Category> getCategories() {
            return mCategories;
        }
        /**
         * @param mCategories the mCategories to set
         */
        public void setCategories(List<Category> mCategories) {
            this.mCategories = mCategories;
        }
        /**
         * @return the mRadius
         */
        public String getRadius() {
            return mRadius;
        }
        /**
         * @param mRadius the mRadius to set
         */
        public void setRadius(String mRadius) {
            this.mRadius = mRadius;
        }
        /**
         * @return the mTiming
         */
        public String getTiming() {
            return mTiming;
        }
        /**
         * @param mTiming the mTiming to set
         */
        public void setTiming(String mTiming) {
            this.mTiming = mTiming;
        }

        public String getName() {
            return mName;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String mDescription) {
            this.mDescription = mDescription;
        }

        public Drawable getImage() {
            return mImage;
        }

        public void setImage(Drawable mImage) {
            this.mImage = mImage;
        }
    }

    /**
     * Cached in onCreateView; populateForm writes to them without null checks.
     */
    private TextView m_txtPromCategories;
    private TextView m_txtProximityRadius;
    private TextView m_txtPromTiming;
    private TextView m_txtPromBudget ;
    private TextView m_txtPromName ;
    private TextView m_txtPromDescription  ;
    private ImageView m_imgPromotion;
    private PromotionReview m_promotionReview;
    private DataConnection.OnFormSubmitCallback m_submitCallback;
    /**
     * Non-null while a submit request is in flight, which blocks a second submit; doAfterUpdate or
     * a failed start sets it back to null.
     */
    private DataConnection m_ConnectionTask = null;
    /**
     * -1 means no promotion id has been given, and submit then does nothing.
     */
    private long m_promotionID = -1;
    /**
     * Pending server record: the next populateForm reads it in preference to its argument and then
     * clears it.
     */
    private PromotionDetails m_promotionDetails;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.business_promotion_review_fragment, container, false);
        m_txtPromCategories = (TextView) view.findViewById(R.id.txtPromCategories);
        m_txtProximityRadius = (TextView) view.findViewById(R.id.txtProximityRadius);
        m_txtPromTiming = (TextView) view.findViewById(R.id.txtPromTiming);
        m_txtPromBudget = (TextView) view.findViewById(R.id.txtPromBudget);
        m_txtPromName = (TextView) view.findViewById(R.id.txtPromName);
        m_txtPromDescription = (TextView) view.findViewById(R.id.txtPromDescription);
        m_imgPromotion = (ImageView) view.findViewById(R.id.imgPromotion);
        TextView info = (TextView) view.findViewById(R.id.txtPromReviewInfo);
        // Lets links inside the info text respond to taps.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public boolean validate() {
        // The review screen has no inputs, so there is nothing to reject.
        return true;
    }

    @Override
    public Object setValues(Object data_object) {
        return null;
    }

    @Override
    public boolean populateForm(Object data_object) {
        // A pending server record wins over data_object. The PromotionReview built here leaves
        // categories and image null and the outside flag false, so the categories list shows empty
        // and outside costs are not added to the radius line.
        if(m_promotionDetails != null ){
            m_promotionReview = new PromotionReview();
            m_promotionReview.setName(m_promotionDetails.Name);
            m_promotionReview.setDescription(m_promotionDetails.PromotionText);
            m_promotionReview.setBudget(m_promotionDetails.Budget);
            m_promotionReview.setFixedBaseCost(m_promotionDetails.FixedBaseCost);
            m_promotionReview.setPerPushBaseCost(m_promotionDetails.PerPushBaseCost);
            m_promotionReview.setFixedProxRadiusCost(m_promotionDetails.FixedProximityCost);
            m_promotionReview.setPerPushProxRadiusCost(m_promotionDetails.PerPushProximityCost);
            m_promotionReview.setFixedOutsideCost(m_promotionDetails.FixedOutsideCost);
            m_promotionReview.setPerPushOutsideCost(m_promotionDetails.PerPushOutsideCost);
            m_promotionReview.setFixedTimingCost(m_promotionDetails.FixedTimingCost);
            m_promotionReview.setPerPushTimingCost(m_promotionDetails.PerPushTimingCost);
            m_promotionReview.setRadius(m_promotionDetails.ProximityRadius);
            m_promotionReview.setTiming(m_promotionDetails.Timing);
        }
        else if(data_object != null && data_object instanceof PromotionReview){
            // instanceof is already false for null, so a null argument leaves any earlier review
            // in place.
            m_promotionReview = (PromotionReview)data_object;
        }
        if(m_promotionReview != null){
            m_txtPromName.setText(m_promotionReview.getName());
            m_txtPromDescription.setText(m_promotionReview.getDescription());
            // The budget is appended as a raw float (100 gives "$100.0"), unlike the formatted
            // lines below, where 1.5 becomes "$1.50".
            m_txtPromBudget.setText("$" + m_promotionReview.getBudget());
            m_txtPromCategories.setText(String.format(
                    "$%.02f/flat and $%.02f/push",
                    m_promotionReview.getFixedBaseCost(),
                    m_promotionReview.getPerPushBaseCost()));
            // The outside costs are added to the radius costs only when outside is selected, e.g.
            // fixed 2 plus outside 3 shows "$5.00/flat".
            float baseCost = m_promotionReview.getFixedProxRadiusCost();
            float perPush = m_promotionReview.getPerPushProxRadiusCost();
            
            if(m_promotionReview.getIsOutsideSelected())
            {
            	baseCost += m_promotionReview.getFixedOutsideCost();
            	perPush += m_promotionReview.getPerPushOutsideCost();
            }
            m_txtProximityRadius.setText(String.format(
            		"$%.02f/flat and $%.02f/push",
            		baseCost,
            		perPush));
            m_txtPromTiming.setText(String.format(
                    "$%.02f/flat and $%.02f/push",
                    m_promotionReview.getFixedTimingCost(),
                    m_promotionReview.getPerPushTimingCost()));

            ((TextView)getView().findViewById(R.id.txtPromMaxPushes)).setText(new StringBuilder().append(m_promotionReview.calculateMaxPushes()).toString());
            ((TextView)getView().findViewById(R.id.contPromotionRadius)).setText(m_promotionReview.getRadius());
            ((TextView)getView().findViewById(R.id.contPromotionTiming)).setText(m_promotionReview.getTiming());
            // Each category path goes on its own line with one leading slash removed, so
            // "/Food/Pizza" becomes "Food/Pizza"; every line, including the last, ends with a
            // newline.
            String lCategories = "";
            if(m_promotionReview.mCategories != null)
                for(Category category : m_promotionReview.mCategories){
                    String catPath = category.FullPath;
                    if(catPath.length() > 0 && catPath.startsWith("/"))
                        catPath = catPath.substring(1, catPath.length());
                    lCategories += (new StringBuilder().append(catPath).append("\n").toString());
                }
            ((TextView)getView().findViewById(R.id.contPromotionCategories)).setText(lCategories);
            // A record from setPromotionDetails is still set at this point, so its picture is
            // fetched by id with the user's token; a locally built review shows its own Drawable,
            // if any.
            if(m_promotionDetails == null)
            {
                if(m_promotionReview.getImage() != null)
                    ((ImageView)getView().findViewById(R.id.imgPromotion)).setImageDrawable(m_promotionReview.getImage());
            }
            else
            {
            	ImageUitils.loadPromotionPicture(m_imgPromotion, UserEnv.getToken(getActivity().getBaseContext()), m_promotionDetails.PromotionId);
            }
            // Clearing the record lets later calls use their PromotionReview argument. The method
            // returns true when something was shown; when nothing was, it still clears the record
            // and returns false.
            m_promotionDetails = null;
            return true;
        }
        else
            m_promotionDetails = null;
        return false;
    }

    @Override
    public void submit() {
        // Runs only when no request is in flight and an id has been set; otherwise the call is
        // silently ignored.
        if(m_ConnectionTask == null && m_promotionID != -1){
            // The message box is looked up in the activity's fragment manager, so the hosting
            // layout has to provide messageBoxFragment.
            MessageBoxFragment messageBox = ((MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment));
            messageBox.clearMessage();
            ((IShowProgres)getActivity()).showProgress("loading");
            // Passing this as the first argument routes the outcome to doAfterUpdate; the request
            // carries only the user token and the promotion id.
            m_ConnectionTask = new DataConnection(
                	this,
                    getActivity(),
                    new PromotionSubmitRequestDA(UserEnv.getToken(getActivity().getBaseContext()), m_promotionID),
                    new PromotionSubmitResponseDA());
            // A false result means the request never started, so progress is hidden and the task
            // reset here so a later submit can try again.
            if(!m_ConnectionTask.processRequest()){
                messageBox.setErrorMessage("Failed to save promotion");
                ((IShowProgres)getActivity()).showProgress(null);
                m_ConnectionTask = null;
                Log.e("QUAVATIA", "Failed to save promotion");
            }
        }
    }

    @Override
    public void setOnUpdateFinishesListener(DataConnection.OnFormSubmitCallback callback) {
        // Used only when the host activity is not a WizardActivity.
        m_submitCallback = callback;

    }

	public long getPromotionID() {
		return m_promotionID;
	}

	public void setPromotionID(long mPromotionID) {
		m_promotionID = mPromotionID;
	}

	/**
	 * Called with the outcome of the request built in submit.
	 */
	@Override
	public void doAfterUpdate(ResponseDA response, boolean success) {
		Log.e("QUAVATIA", "Do after updates started ... ");
        // If the fragment is detached, nothing is done, which also leaves m_ConnectionTask set and
        // blocks further submits.
        if(getActivity() != null){
            // Reset first so a new submit is possible after both success and failure.
            m_ConnectionTask = null;
            ((IShowProgres)getActivity()).showProgress(null);
            MessageBoxFragment messageBox = (MessageBoxFragment)getActivity().getFragmentManager().findFragmentById(R.id.messageBoxFragment);
            messageBox.clearMessage();
            // Success needs both the transport flag and the response's own Success field.
            if(success && response != null && response.Success){
                if(getActivity() instanceof WizardActivity){
                    ((WizardActivity)getActivity()).submit();
                }
                else if(m_submitCallback != null){
                    m_submitCallback.onFormSubmit(this, null);
                }
            }
            else
            {
                // With a server message the text reads "Failed to process request with error
                // message: X"; otherwise the network_unexpected_error string is appended directly,
                // with no separator.
                String message = "Failed to process request";
                
                if(response != null)
	            {
	            	if(response.Message != null && !response.Message.isEmpty())
	            		message += " with error message: " + response.Message;
	            	else
	            		message += getString(R.string.network_unexpected_error);
	            }
	            else
	            	message += getString(R.string.network_unexpected_error);
	            messageBox.setErrorMessage( message );
            }
        }
	}

	public PromotionReview getPromotionReview() {
		return m_promotionReview;
	}

	/**
	 * If a server record is still pending, populateForm builds from it and replaces the review
	 * assigned here.
	 */
	public void setPromotionReview(PromotionReview mPromotionReview) {
		m_promotionReview = mPromotionReview;
		populateForm(mPromotionReview);
	}

	/**
	 * The record is read from the field, not from the argument populateForm receives.
	 */
	public void setPromotionDetails(PromotionDetails promotionDetails) {
		m_promotionDetails = promotionDetails;
		populateForm(m_promotionDetails);
	}
}
