package com.quavatia.da;

public class SendMessageResponseDA extends ResponseDA 
{	
	// MARK: -	- Initialization and cleanup

	public SendMessageResponseDA()
	{
		super();
	}
}
