import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// fetches the response of a URL on a background thread
public final class PingClient implements Runnable
{
  private Thread t; 
  /**
   * The worker loop never sleeps, so while state is 1 it spins; setting 0 makes it fetch url once
   * and drop back to 1.
   */
  static volatile byte state;      // 0=ping, 1=idle, 2=quit
  public static String response;
  String url = "";
  
  public PingClient()
  {
    state = 1;
    t = new Thread(this);
    t.start();
  }
  
  public final void run()
  {
    while (state != 2)
    {
      if (state == 0)
      {  
        System.out.println(" *********** Ping ************" );
        InputStream  iStrm=null;
        HttpConnection connection=null;
        try
        {
          int responseCode=0;
         
          // CONNECTION
          response = "";
  
          // Connector and stream are opened fresh on every ping and closed after it.
          connection = (HttpConnection)Connector.open(url);
          iStrm = connection.openInputStream();

         // Data retrieval
          int size = (int)connection.getLength();
          // The length is read before the code check, so it may be -1 when the server sends no
          // length; the else branch then reads to end of stream.
          responseCode = connection.getResponseCode();
          
          System.out.println(" RESPONSE "+responseCode);

          // anything but OK fails
          if (responseCode!=200) 
          {
            response =  "Cannot connect ... ";
            throw new Exception("Cannot connect ... "+responseCode);  
          }
            
          response = "";
          if (size > 0) 
          {
            // Data retrieval using size
            byte[] data = new byte[size];
            // A single read may return fewer bytes than size, so all of them are read.
            new DataInputStream(iStrm).readFully(data);
            for (int i=0; i<data.length; i++)
              response +=  (char)data[i];
          } 
          else 
          {
            // Data retrieval without size
            int ch;
            while ((ch = iStrm.read()) != -1) 
              response +=  (char)ch;
          }
          System.out.println("Received ID:"+response );
        }
        catch (Exception exc)
        {
           // Callers see "Exception" both for a bad response code and for I/O failure, since the
           // thrown exception lands here too.
           response = "Exception";
           System.out.println("Exception in Thread :"+exc);
        }
        finally
        {
          try
          {
            // the connection first: closing the stream first may leave the socket open for reuse
            if (connection != null) connection.close();
            if (iStrm != null) iStrm.close();
          }
          catch (Exception exc) {}
        }
        // Returning to idle here is what lets a caller detect the ping finished.
        state = 1;
      }
    }
  }
  
}
