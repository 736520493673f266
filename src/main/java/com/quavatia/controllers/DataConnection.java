/*
 * Runs one server request on a background thread and reports the outcome through a callback posted
 * to a Handler. processRequest checks the network and starts a thread that calls
 * performProcessOperation, which opens the connection with doConnect, optionally POSTs a PNG
 * image, and feeds the reply to the inherited SAX parseDocument. Being a ResponseDA itself, the
 * class reads the envelope tags Result, Success, Message and Code into its own inherited fields,
 * and forwards every element inside Data to the caller's m_response. The two SAX callbacks share
 * isDataTagReceived, mInheritanceArray and the text buffer mXMLProperty.
 */
package com.quavatia.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quavatia.common.Config;
import com.quavatia.da.RequestDA;
import com.quavatia.da.ResponseDA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// Manages the connection with the server, based on the responses builds objects using DAObjects
public class DataConnection extends ResponseDA
{
	// ----------------------------- MEMBER VALUES -----------------------
	
	private String m_requestURL = Config.ServerURL;
	private static String TAG_PROFILER = "QUAVATIA_PROFILER";
	private static String TAG_CONNECT = "QUAVATIA_CONNECT";
	
	private Context m_context;
	
	private RequestDA m_request;
	/**
	 * Created with the constructing thread's Looper, so callbacks run on that thread; a thread
	 * without a Looper cannot construct this class.
	 */
	private Handler handler = new Handler();
	/**
	 * Set on the worker thread when connecting or parsing fails; the callback receives its
	 * negation as aResult.
	 */
	private boolean isError =false;
	/**
	 * True from a Data start tag until its closing tag; while true, SAX events go to m_response
	 * instead of the envelope parser.
	 */
	private boolean isDataTagReceived = false;
	
	ResponseDA m_response;
	private AfterUpdateFinishedCallBack m_callback; // Called when connection is finished	
	
	// ----------------------- METHODS -------------------------  
	
	public DataConnection(AfterUpdateFinishedCallBack aCallback, Context aContext, RequestDA request, ResponseDA aResponse)
	{
		m_request = request;
		m_response = aResponse;
		m_response.request = request;
		m_context = aContext;
		m_callback = aCallback; 
		
		// The request turns the base Config.ServerURL into the final URL; an empty result makes
		// processRequest refuse to start.
		m_requestURL = m_request.getRequestUrl(m_requestURL); 		
	}
	
	// Returns true if connection is available and request is started, else false
	// Asynchronously fetches data from server
	public boolean processRequest()
	{
		// True only means the worker thread was started; with an empty URL or no connected active
		// network it returns false and no callback fires.
		boolean lResult = false;
		if(!TextUtils.isEmpty(m_requestURL))
		{
			// Check if there is internet connection before making the request
			ConnectivityManager lConManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = lConManager.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) 
			{
				
				Thread th = new Thread()
				{
					public void run()
					{
						performProcessOperation();
					}
				};
				th.setPriority(Thread.MAX_PRIORITY);
				th.start();
				
				lResult = true;
			}
		}
		
		return lResult;
	}
		
	// Reads from the HttpURLConnection and returns the data as InputStream
	private InputStream doConnect() throws Exception
	{
		InputStream lResponse = null;
		HttpURLConnection lConnection = null;		
		int lTimeOut = Config.CONNECTION_TIMEOUT; 
		
		try 
		{
			if ( new URL(m_requestURL).getProtocol().equals("https"))
			{
				lConnection = (HttpsURLConnection) new URL(m_requestURL).openConnection();
			}
			else if(new URL(m_requestURL).getProtocol().equals("http"))
			{
				lConnection = (HttpURLConnection) new URL(m_requestURL).openConnection();
			}
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			Log.e(TAG_CONNECT, "EX3 : " + e.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e(TAG_CONNECT, "EX4 : " + e.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG_CONNECT, "EX5 : " + e.toString());
		}
		
		if(lConnection == null)
		{
			Log.e(TAG_CONNECT, "Connection is NULL, will exit");
		}
		else
		{
			// Configure HttpURLConnection and data to be send
			lConnection.setDefaultUseCaches(true);
			lConnection.setUseCaches(true);
			
			lConnection.setReadTimeout(lTimeOut);
			lConnection.setConnectTimeout(lTimeOut);
			lConnection.setDoInput(true);
			// Output is enabled and the method is POST even without an image, in which case no
			// body is written.
			lConnection.setDoOutput(true);
			lConnection.setRequestMethod("POST");
			lConnection.setRequestProperty("Connection", "Keep-Alive");
			
			// First we check if the request has an image attached for upload
			if(m_request.DrawableImage != null)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				Bitmap bitmap = m_request.DrawableImage.getBitmap();
				
				if (bitmap == null) 
				{
					throw new Exception("Cannot get image from passed resource");
				}
				
				// PNG is lossless, so Android ignores the quality value 50.
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, bos);
				
				// Headers must be set before getOutputStream opens the connection, which is why
				// Content-Type comes first.
				lConnection.setRequestProperty("Content-Type", "image/png");
				
				OutputStream lOutputStream = lConnection.getOutputStream();
				
				if (lOutputStream != null) 
				{
					lOutputStream.write(bos.toByteArray());
				}
				
				lOutputStream.flush();
				lOutputStream.close();
			}
			
			try 
			{
				lResponse = lConnection.getInputStream();
				// getInputStream already throws for error statuses such as 404; this check also
				// rejects other statuses, e.g. 204.
				if(lConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					Log.e(TAG_CONNECT, "Failed to get input stream: " + String.valueOf(lConnection.getResponseCode()));
					throw new Exception ("HttpURLConnection Error = " + String.valueOf(lConnection.getResponseCode()));
					
				}
			} 
			catch (Exception e1) 
			{
				
				e1.printStackTrace();
				// A stream opened before the status was rejected is closed here so it does not
				// stay open.
				if(lResponse != null)
				{
					try
					{
						lResponse.close();
					}
					catch(IOException e2)
					{
						Log.e(TAG_CONNECT, "EX6 : " + e2.toString());
					}
				}
				lResponse = null;
				Log.e(TAG_CONNECT, "EX6 : " + e1.toString());
			}
		}
		return lResponse;
	}

	// Parses in a new thread the XML data stream returned by server 
	private int performProcessOperation()
	{
		int lRes = 0;
		
		InputStream lInputStream = null;
		try 
		{
			lInputStream = doConnect();
			if(lInputStream == null)
				isError = true;
		}
		catch (Exception e)
		{
			Log.e(TAG_CONNECT, "EX7 : " + e.toString());
			isError = true;
			// E.g. an exception with message "timeout" gives "Server unavailable  - timeout" with
			// two spaces; a null message gives just "Server unavailable " with a trailing space.
			final String errorMessage = "Server unavailable " +
					((e.getMessage() != null) ? " - " + e.getMessage(): "");
			
			Runnable runnable = new Runnable() 
			{
				public void run()
				{
					handler.post(new Runnable() {
						@Override
						public void run() 
						{
							m_response.Code = -1;
							m_response.Message = errorMessage;
							m_response.Success = false;
							
							// Finish processing of request which went wrong
							m_callback.doAfterUpdate(m_response, isError ? false : true);
							
							Log.d(DataConnection.TAG_PROFILER, "Request complete with error");
						}
					});
				}			
			};
			// The extra thread only posts to handler; the callback body itself runs on the
			// Handler's thread.
			Thread thread = new Thread(runnable);
			thread.start();
			
			return -1;
		}
		
		if (lInputStream != null) 
		{
		    try 
		    {
		        Log.d(TAG_PROFILER, "Parse document ... ");
		        // parseDocument drives the startElement and endElement overrides below, which fill
		        // the inherited Message, Code and Success.
		        parseDocument(lInputStream);
		        
		        if(m_response!=null)
		        {
		        	m_response.Message = Message;
		        	m_response.Code = Code;
		        	m_response.Success = Success;
		        	
		        	// finishProcessing runs on the worker thread before the callback is posted,
		        	// and is skipped if parsing failed.
		        	m_response.finishProcessing();
		        }
		        	
		    } 
		    catch (ResponseDA.XMLParseException e) 
		    {
		    	Log.e(TAG_CONNECT, "EX8 : " + e.toString());
		    	isError = true;
		    }
		}
		
		if(lInputStream != null)
		{
			try 
			{
				lInputStream.close();
			}
			catch(IOException e)
			{
				Log.e(TAG_CONNECT, "EX9 : " + e.toString());
			}
			catch(Exception e)
			{
				Log.e(TAG_CONNECT, "EX10 : " + e.toString());
			}
		}
		
		if(m_callback!=null)
		{
			Runnable runnable = new Runnable() 
			{
				public void run()
				{
					handler.post(new Runnable() {
						@Override
						public void run() 
						{
							// Envelope values are copied again so m_response carries whatever was
							// parsed even when parsing stopped midway or no stream came back.
							m_response.Code = Code;
							m_response.Message = Message;
							m_response.Success = Success;
							
							Log.d(DataConnection.TAG_PROFILER, "Request completed, do after update");
							m_callback.doAfterUpdate(m_response, isError ? false : true);
							Log.d(DataConnection.TAG_PROFILER, "Do after update completed");
						}
					});
				}			
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}
		
		return lRes;
	}
	
	// ----------------- XML PARSER SAX PROCESSING ----------------------------------------------
	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException 
	{
		// Each element starts with an empty text buffer and a cleared CDATA flag, so the buffer
		// holds only text gathered since the latest start tag.
		mXMLProperty.setLength(0);
		mIsCDATA = false;
		
		if(isDataTagReceived && m_response != null)
		{
			try
			{
				m_response.startElement(uri, localName, qName, attributes);
			}
			catch(Exception e)
			{
				Log.e(TAG_CONNECT, "EX11 : " + e.toString());
				throw new SAXException(e);
			}
		}
		else
		{
			// Outside Data, Result must come first and only once: <Result><Result> fails here, and
			// a document opening with <Success> fails in the next check.
			if(localName.equals("Result") && mInheritanceArray.contains("Result"))
			{
				mXMLProperty = null;
				Log.e(TAG_CONNECT, "EX12 : Resp tag");
				throw new SAXException("Malformed XML, Response tag found more than one time");
			}
			
			if(!localName.equals("Result") && !mInheritanceArray.contains("Result"))
			{
				mXMLProperty = null;
				Log.e(TAG_CONNECT, "EX13 : Resp not foud");
				throw new SAXException("Malformed XML, Response not found before other elements");
			}
			
			try
			{
				mCurrentLocalName = localName;
				
				if(localName.equals("Result"))
				{
					mInheritanceArray.add("Result");
				} 
				else if(localName.equals("Success"))
				{
					mInheritanceArray.add("Success");
				}
				else if(localName.equals("Message"))
				{
					mInheritanceArray.add("Message");
				}
				else if(localName.equals("Code"))
				{
					mInheritanceArray.add("Code");
				}
				else if(localName.equals("Data"))
				{
					mInheritanceArray.add("Data");
					
					// A TextData attribute is handed to processResponse at the start tag, before
					// any child of Data is seen.
					if(attributes.getLength() > 0)
					{
						String dataName = attributes.getValue("TextData");
						if(dataName != null && m_response!=null)
							m_response.processResponse(dataName);
					}
					// From here every nested element is forwarded to m_response until the closing
					// Data tag.
					isDataTagReceived = true;
				}
			}
			catch (Exception e)
			{
				Log.e(TAG_CONNECT, "EX14 : " + e.toString());
				mXMLProperty = null;
			}
			
			super.startElement(uri, localName, qName, attributes);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException 
	{	
		// The flag is cleared before the forwarding check, so the closing Data tag itself is
		// handled by the envelope branch below.
		if(isDataTagReceived && localName.equals("Data") && mInheritanceArray.getLast().equals("Data"))
		{
			isDataTagReceived = false;
		}
		
		if(isDataTagReceived && m_response != null)
		{
			try
			{
				// The text and CDATA flag were collected in this object, so they are copied to
				// m_response before its endElement runs.
				m_response.mXMLProperty = mXMLProperty;
				m_response.mIsCDATA = mIsCDATA;
				
				m_response.endElement(uri, localName, qName);
			}
			catch(Exception e)
			{
				Log.e(TAG_CONNECT, "EX15 : " + e.toString());
				throw new SAXException(e);
			}
		}
		else
		{
			
			try
			{
				// CDATA text is kept as is; other text passes through the inherited
				// replaceSpecialCharactersInString.
				if(!mIsCDATA)
					mXMLProperty = new StringBuilder(replaceSpecialCharactersInString(mXMLProperty.toString()));
				
				// A closing tag before any Result start throws; Result itself is never removed
				// from the list, so it stays found for the rest of the document.
				if(!mInheritanceArray.contains("Result"))
				{
					Log.e(TAG_CONNECT, "EX16 : Result");
					throw new SAXException("Malformed XML, Result not present before any other tags");
				}
				
				// A value tag is applied only when it is the last tracked tag; Success becomes
				// true only for exactly "true", so "True" or "1" give false, and empty text keeps
				// the previous value.
				if(localName.equals("Success") && mInheritanceArray.getLast().equals("Success"))
				{
					if(mXMLProperty != null && !mXMLProperty.toString().isEmpty())
						Success = mXMLProperty.toString().equals("true") ? true : false; 
					mInheritanceArray.removeLast();
				}
				
				if(localName.equals("Message") && mInheritanceArray.getLast().equals("Message"))
				{
					if(mXMLProperty != null && !mXMLProperty.toString().isEmpty())
						Message = mXMLProperty.toString();
					mInheritanceArray.removeLast();
				}
				
				if(localName.equals("Code") && mInheritanceArray.getLast().equals("Code"))
				{
					if(mXMLProperty != null && !mXMLProperty.toString().isEmpty())
						Code = Integer.parseInt(mXMLProperty.toString());
					mInheritanceArray.removeLast();
				}
				
				if(localName.equals("Data") && mInheritanceArray.getLast().equals("Data"))
				{
					if(mXMLProperty != null && m_response!=null)
					{
						// The envelope is copied before processResponse so the Data handler sees
						// the Success, Message and Code parsed earlier; the Data text is trimmed.
						m_response.Message = Message;
			        	m_response.Code = Code;
			        	m_response.Success = Success;
						
						m_response.processResponse(replaceSpecialCharactersInString(mXMLProperty.toString()).trim());
					}
					mInheritanceArray.removeLast();
				}
			}
			catch (Exception e)
			{
				Log.e(TAG_CONNECT, "EX16 : " + e.toString());
				throw new SAXException(e);
			}
			
			super.endElement(uri, localName, qName);
		}
	}
	
	// CALLBACK FOR FINISHED UPDATE 
	public interface AfterUpdateFinishedCallBack
	{
		// Called when a connection gets response from server, also fired in case of connection error
		public void doAfterUpdate(ResponseDA aResponse, boolean aResult);
	}
	
	// CALLBACK FOR FINISHED FORM SUBMIT 
	public interface OnFormSubmitCallback
	{
		public void onFormSubmit(Object sender, Object obj);
	}
}
