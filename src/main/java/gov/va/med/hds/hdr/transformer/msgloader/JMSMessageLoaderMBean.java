package gov.va.med.hds.hdr.transformer.msgloader;

/**
 * Management view of a loader, registered by its service name. setListenerCount resizes the
 * running listener pool.
 */
public interface JMSMessageLoaderMBean
{

   /**
    * Gets the service name.
    * 
    * @return - service name
    */
   public String getServiceName(); 

   /**
    * Gets the domain associated with the loader.
    * 
    * @return - domain
    */
   public String getDomain();

   /**
    * returns the count of 'queue listeners' threads currently processing the message queue.
    * 
    * @return - int value of active queue listeners.
    */
   public int getListenerCount(); 
  
   /**
    * Used to adjust the number of 'queue listener' threads. 
    *  
    * @param listenerCount - count of active 'queue listener' threads.
    */
   public void setListenerCount(int listenerCount);
   
}
