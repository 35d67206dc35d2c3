package gov.ixlavia.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Provides information about all loadable
 * resources found using the System Class Loader.
 * This allows for search for files by exact file name.
 **/
public class ResourceManager
{
	/** End Of File on the stream **/
	public static final int EOF = -1;

	/**
	 * These properties are read once, when the class loads; later changes to them are not seen
	 * here.
	 */
	public static final String userDir = System.getProperty("user.dir");
	public static final String classPath = System.getProperty("java.class.path");
	public static final String pathSeparator = System.getProperty("path.separator");
	public static final String fileSeparator = System.getProperty("file.separator");

	/**
	 * Finds the absolute file URL for the given file
	 * The system class path is searched first, then the user.dir directory
	 * @param fileName - String relative file path
	 * @return URL - the absolute URL of the file
	 **/
	public static URL findFileURL(String fileName)
		throws MalformedURLException
	{
		// The class path is searched first, so a class path resource with the same name wins over
		// a file under user.dir.
		URL fileURL = ClassLoader.getSystemResource(fileName);
		if (fileURL == null)
		{
			// Falls back to a file directly under user.dir; null is returned when neither lookup
			// finds it.
			File f = new File(new StringBuffer(userDir).append(fileSeparator).append(fileName).toString());
			if (f.exists())
				fileURL = f.toURL();
		}
		return fileURL;
	}

    /**
     * Safe way to get the absolute path of a file
     * @param fileName String
     * @return String
     * @throws MalformedURLException
     */
    public static String getAbsolutePath(String fileName)
		throws MalformedURLException
	{
		// An empty string, not null, means the file was not found.
		String path = "";
		URL url = findFileURL(fileName);
		if (url != null)
		{
			try
			{
				path = new File(url.toURI()).getAbsolutePath();
			}
			catch (URISyntaxException ex)
			{
				path = new File(url.getFile()).getAbsolutePath();
			}
			catch (IllegalArgumentException ex)
			{
				path = new File(url.getFile()).getAbsolutePath();
			}
		}
		return path;
	}
    
    /**
     * Load the file contents into a stream
     * @param fileName String
     * @return InputStream
     */
    public static InputStream loadFile(String fileName)
	{
		// A missing file and any other I/O failure both give null, so callers cannot tell them
		// apart.
		try
		{
		
			// Get the Loadable Resources URL
			URL fileURL = findFileURL(fileName);
			if (fileURL == null)
				return null;
		
			// The caller owns the returned stream and must close it.
			return fileURL.openStream();
		}
		catch(FileNotFoundException ex)
		{
			// no exception thrown.  Simply return null when file is not found
			return null;
		}
		catch(IOException ex)
		{
			return null;
		}
	}


	/**
	 * Load the file contents into the writer
	 * @param fileName String -- Must be a simple filename without any directory information
	 * @param theWriter Writer
	 */
	public static void loadFile(String fileName, Writer theWriter)
	{
		try
		{
			// Get the Stream
			InputStream inputStream = loadFile(fileName);
			// A missing file leaves the writer untouched and raises nothing.
			if (inputStream == null)
				return;

			try
			{
				inputStream.available();

				// Retrieve file contents
				int theByte = inputStream.read();
				while (theByte != EOF)
				{
					// Each byte goes to the writer as one char code 0-255; no charset decoding is
					// applied.
					theWriter.write(theByte);
					theByte = inputStream.read();
				}
			}
			finally
			{
				// Close the Stream
				inputStream.close();
			}
		}
		catch(FileNotFoundException ex) { }
		catch(IOException ex) { }
	}

  /**
   * Load the file contents into a String
   * @throws FileNotFoundException
   * @throws IOException
   * @return String - the contents of the file
   * @throws java.net.MalformedURLException
   */
  public static String loadFileIntoString(String filename)
		 throws FileNotFoundException, IOException, MalformedURLException
  {

   // Get the Loadable Resources URL
   URL u = findFileURL(filename);

   // A name that cannot be found gives a null URL, which the overload below turns into
   // FileNotFoundException.
   return loadFileIntoString(u);
  }
  
  /**
   * Simple way to load the file into a string given a URL
 	* @param fileURL
 	* @throws FileNotFoundException
 	* @throws IOException
 	* @return String
 	*/
  public static String loadFileIntoString(URL fileURL)
	 throws FileNotFoundException, IOException
  {
	
	// A failed lookup surfaces here as an exception rather than as null.
	if (fileURL == null)
		throw new FileNotFoundException("Null URL");
	  
   // Access the file
   InputStream inputStream = fileURL.openStream();
   ByteArrayOutputStream contents = new ByteArrayOutputStream();
   try
   {
    int numOfBytes = inputStream.available();

    // Retrieve all file contents

    byte[] buffer = new byte[Math.max(numOfBytes, 4096)];

    int count = inputStream.read(buffer);
    while (count != EOF)
    {
     contents.write(buffer, 0, count);
     count = inputStream.read(buffer);
    }
   }
   finally
   {
    inputStream.close();
   }
   // Bytes are decoded with the platform default charset.
   return new String(contents.toByteArray());
  }

}
