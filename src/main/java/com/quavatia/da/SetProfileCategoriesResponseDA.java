/*
 * Maps the numeric Code inherited from ResponseDA onto an ErrorCode for the profile-categories
 * reply.
 */
package com.quavatia.da;

public class SetProfileCategoriesResponseDA extends ResponseDA 
{
 // MARK: -	- Variables and Properties
	
	public enum ErrorCode{
		kResponseOk,
		kUserAlreadyExists,
		kOtherError,
		kCouldNotGetCoordinates
	}
			
	// MARK: -	- Initialization and cleanup

	public SetProfileCategoriesResponseDA()
	{
		super();
	}
	
	public ErrorCode getOperationStatus()
	{
		ErrorCode errorCode = ErrorCode.kOtherError;
		
		if(Code == 0)
			errorCode = ErrorCode.kResponseOk;
		else if(Code == 1)
			errorCode = ErrorCode.kUserAlreadyExists;
		else if(Code == 2)
			errorCode = ErrorCode.kOtherError;
		else if(Code == 101)
			errorCode = ErrorCode.kCouldNotGetCoordinates;
		
		// Codes 0, 1, 2 and 101 each have their own value. Any other code, such as 5, falls back
		// to kOtherError.
		return errorCode;
	}
	
	
}
