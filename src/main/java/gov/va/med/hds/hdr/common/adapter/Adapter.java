package gov.va.med.hds.hdr.common.adapter;

import java.io.IOException;

/** 
  General adapter object.  An adapter should transform
  the data provided to setInput(Object) to the format
  provided by getResult().
 
  <table border="1" cellpadding="2" cellspacing="0">
  <tr class="TableHeadingColor" intent="center">
   <td><b>Execution Stages</b></td>
  </tr>
  <tr>
   <td>
     Setting the input value can be done any time after
     the adapter has been created but before adapt() is called.
   </td>
  </tr>
  <tr>
   <td>
     adapt() must be called to perform the transformation.
   </td>
  </tr>
  <tr>
   <td>
     The result may be obtained from the getResult() method
     immediately after adapt() has been called - the result
     does not need to wait until after getResult() has been called.
   </td>
  </tr>
  </table>
 
  <p><b>Request Processing</b></p>
  <p>
  After creating an Adapter (via an AdapterFactory), setInput(Object) is called. 
  adapt() transforms the received format to the reception format. 
  The transformed message may be retrieved during any time by a call to getResult().
  adapt() must be called prior to getting any results.
  setInput() can be called any time after constructing the Adapter, but must be called prior to adapt().
  </p>
 
  <p><b>Multi-Threaded Considerations</b></p>
  <p>
  Since each adapter is only responsible for one "message reception",
  it is entirely possible and even preferable for an adapter to be used once and only once.
  Additionally, since each adapter tends to be a very simple object consisting of mostly
  state information, it should be a very light-weight object.
  </p>
 
  <p>
  Therefore, it is highly recommended that any implementation of this interface be non-thread-safe,
  and facilitate the creation of multiple instances of itself through an AdapterFactory.
  </p>
 */
public interface Adapter {
    /**
      Reads input data and transforms it to a new format.
      getResult() returns this format.
     */
    public void adapt() throws AdaptationException;

    /**  Set the input to the adapter.
    
     @param input the input.
     @throws IncompatibleInputException if the input value is incompatible
     with the expected input object.
     @throws IOException if the input object is a stream and an I/O error
     occurs when using the stream.
    */
    public void setInput(Object input)
        throws IncompatibleInputException, IOException;

    /**  Returns the object resulting from the adaptation process.
    
     @return the adaptation results.
     @throws Exception if an error occurs while serializing the result.
     This exception is NOT normally thrown, but certain
     implementations may have to use an exception mechanism.
    */
    public Object getResult() throws Exception;
}
