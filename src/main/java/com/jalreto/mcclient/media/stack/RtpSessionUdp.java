package com.jalreto.mcclient.media.stack;

import com.jalreto.io.net.rtp.transport.RtpDatagram;
import com.jalreto.io.net.rtp.transport.RtpSocket;
import com.jalreto.io.net.rtp.transport.RtpSocketFactory;
import com.jalreto.io.net.rtp.transport.RtpTransport;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.media.MediaParams;
import com.jalreto.mcclient.media.RtpStats;
import com.jalreto.stack.gov.nist.siplite.c_2;
import com.jalreto.util.CommonUtils;

import java.io.IOException;

/**
 * UDP-backed RTP session. A socket exists only while a non-empty remote host is set; without one,
 * sending does nothing and the packet receiver cannot start.
 */
final public class RtpSessionUdp extends RtpSession
{

	private RtpDatagram datagram = null;
	private RtpSocket socket = null;

    /**
     * Creates a new RtpSession for receiving and sending datagrams and
     * initializes the datagram.
	 *
	 * @param (int) RTP session identifier
	 * @param (int) port for listening for media
	 * @param (String) remote IP address of media source
	 * @param (int) remote port for of media source
	 * @param (int) RTP payload type
	 * @param (MediaParams) media settings parameters
	 * @param (c_2) mc media parameters
	 * @param (int) media type
	 * @param (int) buffer size
     * @throws IOException if an IOException occurs during the socket connection setup.
     */
    public RtpSessionUdp(int sessionId,
    					 int localPort,
    					 String remoteAddress,
    					 int remotePort,
    					 int payloadType,
    					 MediaParams params,
    					 c_2 mcParams,
						 int mediaId,
						 int bufferSize) throws IOException
    {
        super( sessionId,
        	   localPort,
        	   remoteAddress,
        	   remotePort,
        	   payloadType,
        	   params,
        	   mcParams,
        	   mediaId,
        	   bufferSize );

        if( com.jalreto.stack.gov.nist.a.c.a )
			CommonUtils.getLogger().log( 0, "RtpSessionUdp ctor" );

        // Order matters: the socket is opened first, then the session is initialised, and only
        // then is the datagram wrapped around buffer. When no socket was opened, datagram stays
        // null.
        createSocket();
        initSession();

        if( socket != null )
        	datagram = socket.createDatagram( buffer, buffer.length );
    }

    /**
     * Closes an existing socket and opens a new one to the remote host, if one is set.
     *
     * @throws IOException
     */
    private void createSocket()
    	throws IOException
    {
    	// Close the existing socket
    	if( socket != null)
    	{
			// If close() throws, socket and rawSocket keep their old values. The error is logged
			// and not rethrown.
			try
			{
				if( com.jalreto.stack.gov.nist.a.c.a )
					CommonUtils.getLogger().log( 1, "RtpSessionUdp.createSocket(): closing existing socket" );

    			socket.close();
    			socket = null;
    			rawSocket = null;
    		}
			catch (IOException e)
			{
				if(com.jalreto.stack.gov.nist.a.c.a)
					CommonUtils.getLogger().log( 4, "IOException closing RTP socket: " + e.toString());
			}
		}

    	// Create a socket if we can
    	if( !CommonUtils.isNullOrEmpty(remoteHost)  )
    	{
    		if( com.jalreto.stack.gov.nist.a.c.a )
    			CommonUtils.getLogger().log( 1, "RtpSessionUdp connection parameters: " +
    					sdpParams.b());

    		final String connString =
				"udp://"
				+ remoteHost
				+ ":"
				+ remotePort
				+ ";"
				+ localPort
				+ "/"
				+ sdpParams.b();

    		if( com.jalreto.stack.gov.nist.a.c.a )
    			CommonUtils.getLogger().log( 1, "rtpsession connection string: "
    					+ connString );

    		rawSocket = RtpSocketFactory.create( connString );
    		// rawSocket and socket always point to the same object. startPacketReceiver checks
    		// rawSocket, while sending uses socket.
    		socket = rawSocket;
    		// Multiplying by 4 shifts the configured value left two bits, so 46 becomes 184. If
    		// setting it fails, the failure is only logged and the socket is still used.
    		try
    		{
	    		// Enable QoS
	    		socket.setTrafficClass( AppConfig.getTrafficClass() * 4 );
    		}
    		catch(Exception e)
    		{
   				if(com.jalreto.stack.gov.nist.a.c.a)
   					CommonUtils.getLogger().log( 4, "Error setting traffic class: "
   							+ e.toString() );
    		}

   			// Set only when a socket was actually created for this host.
   			connectedHost = remoteHost;
    	}
    	else
    	{
			if(com.jalreto.stack.gov.nist.a.c.a)
				CommonUtils.getLogger().log( 1,
					"Not opening rtpsession socket, remoteIpAddress null/empty");
    	}
    }

	/**
	 * Replaces every session parameter, then rebuilds the socket and datagram in the same order as
	 * the constructor. The existing socket is closed first by createSocket().
	 */
	@Override
	public final void updateSdpData(int sessionId, int localPort, String remoteHost, int remotePort,
			int payloadType, MediaParams mediaParams, c_2 sdpParams, int mediaId, int bufferSize)
			throws IOException  {

		if( com.jalreto.stack.gov.nist.a.c.a )
			CommonUtils.getLogger().log( 1, "RtpSessionUdp.updateSdpData() called");

		this.sessionId = sessionId;
		this.localPort = localPort;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.payloadType = payloadType;

		this.mediaParams = mediaParams;
		this.sdpParams = sdpParams;
		this.mediaType = mediaId;

		// Statistics start over with a new RtpStats instead of carrying across the parameter
		// change.
		this.stats = new RtpStats();
		this.bufferSize = bufferSize;

        createSocket();
        initSession();

        if( socket != null )
        	datagram = socket.createDatagram( buffer, buffer.length );		
	}

    /**
     * Sends a RtpPacket through the socket, encrypting it first when SRTP is enabled.
     *
     * @param (RtpPacket) a RtpPacket to be sent through the network.
     * @throws IOException if an IOException occurs while sending data trough the socket.
     */
    @Override
    public final synchronized void sendRtpPacket(RtpPacket packet) throws RtpException, IOException
    {
    	// With no socket (no remote host), the packet is dropped without an error.
    	if( socket == null )
    		return;

        checkSocket();

        // Recreates the datagram on demand if it was never built for the current socket.
        if (datagram == null )
        {
        	if( socket != null )
        	{
				if( com.jalreto.stack.gov.nist.a.c.a )
					CommonUtils.getLogger().log( 0,
						"sendRtpPacket: datagram is null, creating new one" );

				datagram = ((RtpSocket)getRtpSocket()).createDatagram( buffer, buffer.length );
        	}
        }

        final byte[] payload = packet.getPayload();
        int length = packet.getLength();

        // protect() works on payload in place, and the length it returns replaces the packet
        // length for the send. A packet that can't be protected is dropped, not sent in the clear.
        if( AppConfig.isSrtpEnabled() )
        {
        	try
        	{
				length = SrtpHandler.getInstance().protect( payload, length );
        	}
        	catch(Exception e)
        	{
				if( com.jalreto.stack.gov.nist.a.c.a )
					CommonUtils.getLogger().log( 0,
							"Exception when encrypting RTP packet: " + e.toString() );
				RtpPacket.recycle();
				return;
        	}
        }

        datagram.setData( payload, length );
	
	if (socket != null )
        	((RtpSocket)getRtpSocket()).sendDatagram( datagram );
	
	// The datagram is reset after each send so the next packet starts from an empty datagram.
	RtpPacket.recycle();
        datagram.reset();
    }

    /**
     * Starts the PacketReceiver.
     */
    @Override
    public final void startPacketReceiver() throws RtpException
    {
    	// Receiving needs the socket opened by createSocket(). Without a remote host this always
    	// throws.
    	if( rawSocket == null )
    	{
    		throw new RtpException("No socket -- cannot receive packets! ");
    	}
    	
        if( rawSocket == null )
        	throw new IllegalStateException("Socket is null.");

        // At most one live receiver thread. A new one starts only if none exists or the previous
        // one has ended.
        if( packetReceiver == null || packetReceiver.isAlive() == false)
        {
        	packetReceiver = new PacketReceiver( this );
        	packetReceiver.start();
        }
        else if( com.jalreto.stack.gov.nist.a.c.a )
        	CommonUtils.getLogger().log( 0, "rtpPacketReceiver is already running, not starting.");
    }

	/**
	 * May return null when no remote host has been set.
	 */
	@Override
	public final RtpTransport getRtpSocket() {

		if( com.jalreto.stack.gov.nist.a.c.e )
			CommonUtils.getLogger().logTrace("getRtpSocket() enter");

		if( com.jalreto.stack.gov.nist.a.c.e )
			CommonUtils.getLogger().logTrace("getRtpSocket() exit");

		return socket;
	}
}
