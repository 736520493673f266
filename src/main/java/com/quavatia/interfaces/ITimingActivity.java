/*
 * Getter and setter pairs for a fixed timing cost and a per-push timing cost.
 */
package com.quavatia.interfaces;

public interface ITimingActivity {
	float getFixedTimingCost();
	void setFixedTimingCost(float fixedTimingCost);
	float getPerPushTimingCost();
	void setPerPushTimingCost(float perPushTimingCost);
}
