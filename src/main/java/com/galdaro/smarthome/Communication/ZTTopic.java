/*
 * Holds one topic string and its QoS for the resubscription list in ZTMQTT.
 */
package com.galdaro.smarthome.Communication;

public class ZTTopic
{
	public String topicString="";
	public int 	Quality_of_SerVer=0;
	@Override
	public boolean equals(Object obj) 
	{
		if (obj == this)
	    {
	        return true;
	    }
	    if (obj == null || obj.getClass() != this.getClass()) 
	    {
	        return false;
	    }
	    
	    ZTTopic topic = (ZTTopic)obj;

	    // QoS is ignored, so entries for one topic with different levels are equal.
	    return topicString.equals(topic.topicString)  ;
	}
	@Override
	public int hashCode() {
		return topicString.hashCode();
	}
	@Override
	public String toString() {
		return topicString;
	}

}
