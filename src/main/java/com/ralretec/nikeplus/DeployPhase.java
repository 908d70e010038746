/*
 * Deploy phases, each with an int code; findByValue maps 0, 1 and 2 to Release, Stage and Debug,
 * and any other number to Release.
 */
package com.ralretec.nikeplus;

public enum DeployPhase 
{
	Release(0), Stage(1), Debug(2);
	
	int value;
	
	DeployPhase(int value)
	{
		this.value = value;
	}
	
	public static DeployPhase findByValue(int value)
	{
		DeployPhase ret;
		switch(value)
		{
			case 0:
				ret = DeployPhase.Release;
				break;
			case 1:
				ret = DeployPhase.Stage;
				break;
			case 2:
				ret = DeployPhase.Debug;
				break;
			
			default:
				ret = DeployPhase.Release;
				break;
		}
		
		return ret;
	}
}
