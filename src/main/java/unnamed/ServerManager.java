/*
 * Holds three socket servers, for text, binary and frame traffic, and starts, stops and sends
 * through them. Each start scans upward from a given port until a server starts, then stores the
 * returned port and sets a started flag. Each stop reverses this and sets the port to -1. Servers
 * live in static fields while ports and flags live on the single instance, so they must change
 * together. Most send and listener methods return false or do nothing when that server is absent.
 */
package unnamed;

import android.util.Log;

import cn.m15.connectme.DeviceState;

import java.io.IOException;

public class ServerManager {

	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static ServerManager instance = new ServerManager();
	public static TextServer textServer;
	private static BinaryServer binaryServer;
	private static FrameServer frameServer;
	public int textPort;
	public int binaryPort;
	public int framePort;
	public boolean textStarted = false;
	public boolean binaryStarted = false;
	public boolean frameStarted = false;
	
	private ServerManager() {
		
	}
	
	public static ServerManager getInstance() {
		Log.d("server", "getInstance"); 
		return instance;
	}
	
	// Each start method tries the given port and up to ten following ones
	public void startTextServer(int port) {  
		// For port 8080, ports 8080 through 8090 are tried, which is eleven attempts because
		// stopPort is inclusive.
		int stopPort = port+10;
		for (; port <= stopPort; port++) {
			try {
				// A failed attempt nulls textServer, so the next port builds a new server.
				if (textServer == null) {
					textServer = new TextServer(port); 
				}
		        if (!textStarted) {
		        	// The value start returns is stored as the port, not the loop variable.
		        	textPort = textServer.start();
		        	textStarted = true;
		        	// DeviceState.firstLoad is raised on each successful start.
		        	DeviceState.firstLoad = true;
		        } 
		        // The break also runs when the server was already started, so a repeat call makes
		        // one pass and changes nothing.
		        break;
			} catch (IOException e) {  
				// An IOException from constructing or starting drops the server and moves to the
				// next port. If all eleven fail, the server stays null and the flag stays false.
				textServer = null;
			}
		} 
	}
	
	public void startBinaryServer(int port) {
			
	        // Unlike the text server, the whole scan is skipped when the server is already
	        // started.
	        if (!binaryStarted) {
	        	int stopPort = port+10;
	    		for (; port <= stopPort; port++) {
	    			try {
	    				if (binaryServer == null)
    					binaryServer = new BinaryServer(port); 
	    				
	    				if (!binaryStarted) {
	    					binaryPort = binaryServer.start();
	    					binaryStarted = true;
	    					break;
	    				}  
	    			} catch (IOException e) { 
	    				// A failed port nulls binaryServer so the next pass builds a new one on
	    				// port+1.
	    				binaryServer = null;
	    			}
	    		}   
	        }   
	}
	
	public void startFrameServer(int port) {
		
        if (!frameStarted) {
        	int stopPort = port+10;
    		for (; port <= stopPort; port++) {
    			try {
    				if (frameServer == null)
    					frameServer = new FrameServer(port); 
    				
    				if (!frameStarted) {
    					framePort = frameServer.start();
    					frameStarted = true;
    					break;
    				}  
    			} catch (IOException e) { 
    				// A failed port nulls frameServer so the next pass builds a new one on port+1.
    				frameServer = null;
    			}
    		}  
        }   
	}
	
	/**
	 * Only a started server is stopped. The reference is cleared so the next start builds a new
	 * one.
	 */
	public void stopTextServer() {
		if (textStarted && textServer != null) {
			textServer.stop();
			textServer = null; 
			textStarted = false;
			textPort = -1;
		} 
	}
	
	public void stopBinaryServer() {
		if (binaryStarted && binaryServer != null) {
			binaryServer.stop();
			binaryServer = null; 
			binaryStarted = false;
			binaryPort = -1;
		} 
	}
	
	public void stopFrameServer() {
		if (frameStarted && frameServer != null) {
			frameServer.stop();
			frameServer = null; 
			frameStarted = false;
			framePort = -1;
		} 
	}

	public boolean sendText(String text) {
		// Each send builds a throwaway sender; the actual sending uses the server's shared session
		// and frame.
		TextSender sender = textServer.createSender();
		return sender.sendText(text);
	}
	
	public boolean sendBinaryText(String text) {
		if (binaryServer == null) return false;
		BinarySender sender = binaryServer.createSender();
		return sender.sendText(text);
	}
	
	public boolean sendBinary(byte[] buffer, int length) {
		if (binaryServer == null) return false;
		BinarySender sender = binaryServer.createSender();
		return sender.sendBytes(buffer, length);
	}
	
	public boolean sendFrameText(String text) {
		if (frameServer == null) return false;
		FrameSender sender = frameServer.createSender();
		return sender.sendText(text);
	}
	
	public boolean sendFrame(byte[] buffer, int length) {
		if (frameServer == null) return false;
		FrameSender sender = frameServer.createSender();
		return sender.sendBytes(buffer, length);
	}

	public void addBinaryListener(BinaryListener listener) {
		if (binaryServer != null) binaryServer.addListener(listener);
	}
	
	public void removeBinaryListener(BinaryListener listener) {
		if (binaryServer != null) binaryServer.removeListener(listener);
	}
	
	public void addFrameListener(FrameListener listener) {
		if (frameServer != null) frameServer.addListener(listener);
	}
	
	public void removeFrameListener(FrameListener listener) {
		if (frameServer != null) frameServer.removeListener(listener);
	}
	
}
