/*
 * Per-instance listener statistics and their reset, implemented by BaseMessageListener and
 * registered as its MBean.
 */
package gov.va.med.hds.hdr.transformer.msgloader;

import java.util.Date;

public interface BaseMessageListenerMBean {
	void resetLocalStats();
	float getAverageElapsed();	
	long getFailed();
	long getMsgsDQd();
	long getSuccessful();
	Date getLastTime();
}
