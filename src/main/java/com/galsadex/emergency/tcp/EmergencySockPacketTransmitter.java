/*
 * Sends and receives framed byte packets over one TCP socket to the server address read from
 * HttpRequest, and reports each outcome through the registered EmergencyPacketRequester. Outgoing
 * packets are copied and queued onto a single handler thread created by initsendTask, and each
 * send connects or reuses the socket through socketInit. receivePacket starts one reader thread
 * that reads until end of stream, a timeout or an error. That thread splits the byte stream into
 * frames that start with 0xA7 and carry a little-endian length, buffering partial frames across
 * reads. reset tears down the streams and socket and clears the reader thread, so the next send or
 * receive reconnects.
 */
package com.galsadex.emergency.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.galsadex.emergency.constvalue.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class EmergencySockPacketTransmitter implements EmergencyPacketTransmitter
{
    private static final String TAG = "EmergencySockPacketTransmitter";
    
    /**
     * Receives send and receive outcomes; most report paths skip the callback when this is null.
     */
    public EmergencyPacketRequester mRequester;

    /**
     * Status codes passed to the requester; each failure code is negative, while success is
     * PACKET_TRANSMIT_SUCCESS, 0.
     */
    public static final int    FAIL_TO_CONNECT_SERVER_EXCEPTION = -6;
    
    private static final int QUIT_PROCESS_EXCEPTION = -10;

    private static final int   SOCKET_TIMEOUT_EXCEPTION = -1;

    private static final int   STREAM_CORRUPTED_EXCEPTION = -5;

    private static final int   UNKNOWN_HOST_NAME_EXCEPTION = -7;

    private static final int   PACKET_NULL_EXCEPTION       = -9;
    
    
    /**
     * Read buffer unit; each read takes up to five units, 5120 bytes.
     */
    private static final int BUFFER_CAPABILITY = 1024;
    
    /**
     * A frame header is CARDINAL_NUMBER + 1 = 6 bytes: the 0xA7 head byte, one more byte, then a
     * four-byte length.
     */
    private static final int CARDINAL_NUMBER = 5;
    
    // 一个报文只带一条消息；更长的长度来自误认的报文头，不再等待
    private static final int MAX_PACKET_LENGTH = 1024 * 1024;
    
    private InputStream       mInputStream;

    private OutputStream      mOutputStream;
    
    private Socket mSocket;
    
    /**
     * The packet the send thread writes next; it is set on that same thread just before sendTask
     * runs.
     */
    private byte[] mPacket				= null;
    
    boolean is2File = true;
    
    private Handler sendService;
    
    private Handler receiveService;
    
    /**
     * Non-null while a reader is active; receivePacket starts a new reader only when this is null,
     * and resetThread clears it.
     */
    private Thread  readThread;
    
    /**
     * Volatile so a quit requested on another thread is seen by the send and read threads, which
     * check it before each send and before each blocking read.
     */
    private volatile boolean doQuit = false;
    
    @Override
    public void registerRequester(EmergencyPacketRequester requester)
    {
        this.mRequester = requester;
    }
    
    private Runnable sendTask;
    
    /**
     * Must run before sendPacket, which posts to sendService and calls sendTask; the single
     * HandlerThread makes sends run one at a time in posting order.
     */
    public void initsendTask()
    {
        
     
        sendTask = new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("setouttime", "initsendTask : Exception222222 : ");
                sendDataToServer();
            }
        };
        
        HandlerThread sendThread = new HandlerThread(TAG + "sendThread");
        sendThread.start();
        sendService = new Handler(sendThread.getLooper());
    }
    
    /**
     * Creates receiveService on its own handler thread; receivePacket reads on a separate
     * readThread instead.
     */
    public void initReceiveTask()
    {
        HandlerThread receiveThread = new HandlerThread(TAG + "receiveThread");
        receiveThread.start();
        receiveService = new Handler(receiveThread.getLooper());
    }
    
    @Override
    public void sendPacket(byte[] packet)
    {
        // Copied so the caller can reuse its array before the queued send runs.
        final byte[] copy = new byte[packet.length];
        System.arraycopy(packet, 0, copy, 0, packet.length);
        sendService.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Assigned and consumed in the same queued task, so a later sendPacket cannot
                // replace the packet before this one is written.
                mPacket = copy;
                sendTask.run();
            }
        });
    }

    @Override
    public void receivePacket(int timeOut, boolean isTransmit)
    {   
        // At most one reader runs; calls made while one is active are ignored, together with their
        // timeout.
        if (null == readThread) {
            readThread =  new Thread(new ReceiveTask(timeOut, isTransmit));
            readThread.setName("readThread");
            readThread.start();
        }
    }
    
    /**
     * Runs receiveDataFromServer on readThread with the timeout and flag given at construction,
     * using DEFAULT_READ_TIMEOUT when none is given; the setters only take effect if called before
     * run.
     */
    class ReceiveTask implements Runnable{
        
        private int timeOut = DEFAULT_READ_TIMEOUT;
        
        private boolean hitReturn = false;
        
        public ReceiveTask()
        {

        }
        
        public ReceiveTask (int timeOut)
        {
            this.timeOut = timeOut;
        }
        
        public ReceiveTask (int timeOut, boolean hitReturn)
        {
            this.timeOut = timeOut;
            this.hitReturn = hitReturn;
        }
        
        public void setTimeOut(int timeOut){
            this.timeOut = timeOut;
        }

        @Override
        public void run()
        {
            receiveDataFromServer(timeOut, hitReturn);
        }
        
        public void setisHitReturn(boolean hitReturn){
            this.hitReturn = hitReturn;
        }
    }
    
    /**
     * Resolves the host to a literal address, or returns the empty string if resolution fails;
     * socketInit only logs the result.
     */
    public  String GetInetAddress(String host) {
        String IPAddress = "";
        try {
            InetAddress ReturnStr1=InetAddress.getByName(host);
            IPAddress = ReturnStr1.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return IPAddress;
    }
    
    /**
     * Returns the first non-loopback IPv4 address found on any interface, or the empty string if
     * there is none or enumeration throws.
     */
    public String getPhoneIp() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (Exception ex) {
        }
        return "";
    }
    
    /**
     * Returns 0 when a usable socket already exists or a new one connects. It returns
     * UNKNOWN_HOST_NAME_EXCEPTION when the configured host is empty, and
     * FAIL_TO_CONNECT_SERVER_EXCEPTION after a reset on any other failure, including an unparsable
     * port.
     */
    private synchronized int socketInit()
    {
        int returncode = 0;

        boolean reNew = false;

        synchronized (this)
        {
            reNew = this.checkSocket(this.mSocket);
        }

        try
        {
            if (reNew)
            {
                // An empty host is reported with its own code, without calling reset.
                String host = HttpRequest.getIp();
                if ("".equals(host)) {
                    return UNKNOWN_HOST_NAME_EXCEPTION;
                }
                String realHost = GetInetAddress(host);
                
                Log.e("host", "host:"+host + ",realHost:"+realHost + "--phoneip : " + getPhoneIp());
                
                int port = Integer.parseInt(HttpRequest.getBASETCPPORT());

                Socket newSocket = new Socket();

                // InetSocketAddress resolves the host itself, so realHost plays no part in the
                // connection.
                SocketAddress remoteAddr = new InetSocketAddress(host, port);
                // connect waits at most 30 seconds before throwing, which the catch below turns
                // into FAIL_TO_CONNECT_SERVER_EXCEPTION.
                int cn = 30 * 1000;
                newSocket.connect(remoteAddr, cn);

                InputStream is = newSocket.getInputStream();
                OutputStream os = newSocket.getOutputStream();

                // The socket and both streams are swapped together under the instance lock, which
                // the send and read paths also take when fetching streams.
                synchronized (this)
                {
                    this.mSocket = newSocket;
                    this.mInputStream = is;
                    this.mOutputStream = os;
                }
            }
        }
        catch (Exception e)
        {
            this.reset();
            log2File( TAG, "Connecting Server : Error",  e);
            returncode = FAIL_TO_CONNECT_SERVER_EXCEPTION;
        }

        return returncode;
    }

    /**
     * True means a new socket is needed: there is none yet, it is closed, it never connected, or
     * either direction is shut down.
     */
    private boolean checkSocket(Socket socket)
    {
        boolean isRenew = false;
        
        if (socket == null)
        {
            isRenew = true;
        }
        else if (socket.isClosed())
        {
            isRenew = true;
        }
        else if (!socket.isConnected())
        {
            isRenew = true;
        }
        else if (socket.isOutputShutdown())
        {
            isRenew = true;
        }
        else if (socket.isInputShutdown())
        {
            isRenew = true;
        }
        
        return isRenew;
    }

    /**
     * With a requester set, one status is reported per call, checked in this order: the socketInit
     * error, QUIT_PROCESS_EXCEPTION when quitting, STREAM_CORRUPTED_EXCEPTION with no output
     * stream, PACKET_NULL_EXCEPTION with no packet, success after the write, or
     * SOCKET_TIMEOUT_EXCEPTION after an IOException, which also resets the connection.
     */
    private boolean sendDataToServer()
    {
        OutputStream writer = null;

        boolean isConnected = false;

    	int returncode = this.socketInit();
        
        if(returncode != 0) {
            if(this.mRequester != null) {
                Log.e("setouttime", "sendDataToServer1 : Exception222222 : ");
                this.mRequester.onPacketSent(returncode);
            }
        } else if(this.doQuit && this.mRequester != null) {
            Log.e("setouttime", "sendDataToServer2 : Exception222222 : ");
            this.mRequester.onPacketSent(QUIT_PROCESS_EXCEPTION);
        } else {
            synchronized(this) {
                writer = this.mOutputStream;
            }
            
            if((writer == null) && (this.mRequester != null)) {
                Log.e("setouttime", "sendDataToServer3 : Exception222222 : ");
                this.mRequester.onPacketSent(STREAM_CORRUPTED_EXCEPTION); //流通道为空的情况
            } else {
                
                try {
                    if (this.mPacket != null)
                    {
                        writer.write(this.mPacket); //这边将报文发到服务器端
                        if (this.mRequester != null)
                        {
                            Log.e("setouttime", "sendDataToServer4 : Exception222222 : ");
                            this.mRequester.onPacketSent(EmergencyPacketRequester.PACKET_TRANSMIT_SUCCESS);
                        }

                        // True only after a successful write; sendTask discards this return value.
                        isConnected = true;
                    }else if(this.mRequester != null){
                        Log.e("setouttime", "sendDataToServer5 : Exception222222 : ");
                        this.mRequester.onPacketSent(PACKET_NULL_EXCEPTION); //发送数据包为空的情况
                    }
                } catch (IOException e) {
                    log2File( TAG, "Error :", e);
                    this.reset();
                    if (this.mRequester != null)
                    {
                        Log.e("setouttime", "sendDataToServer6 : Exception222222 : ");
                        this.mRequester.onPacketSent(SOCKET_TIMEOUT_EXCEPTION);
                    }
                }
            }
        }
 
        return isConnected;
    }

    /**
     * Both overloads are empty here; because they are protected and not final, a subclass can
     * override them to record logs.
     */
    protected void log2File(String Tag, String message) {
    }

    protected void log2File(String Tag, String content, Exception e) {
    }
    
    private void receiveDataFromServer(int timeOut, boolean isTransmit)
    {
    	int	returncode;
    	returncode = this.socketInit();
        // When socketInit fails, the requester gets its code and nothing is read.
        if((returncode != 0) && (this.mRequester != null))
        {
            this.mRequester.onPacketReceived(returncode, null);
        } else {
            try {
                synchronized(this){
                    // With this timeout, each blocking read throws once timeOut milliseconds pass
                    // without data, and that ends the loop through the catch below.
                    this.mSocket.setSoTimeout(timeOut);
                }
                
            } catch (Exception e1) {
                log2File( TAG, e1.getMessage(),  e1);
                e1.printStackTrace();
            }
            

            byte[] byteArray = new byte[5*BUFFER_CAPABILITY];
            
            byte[] cacheBufer = null;
            
            byte[] content = null;
            
            
            InputStream reader = null;

            synchronized(this) {
                reader = this.mInputStream;
            }
            
            if(((reader == null) || this.mSocket.isInputShutdown()) && (this.mRequester != null)) {
                log2File( TAG, "mInputStream is null");
                this.mRequester.onPacketReceived(STREAM_CORRUPTED_EXCEPTION, null);
            } else {
                try {
                    int bytesRead = -1;
                    // isNeed, cacheBufer and needlength carry a partial frame from one read into
                    // the next; needlength stays -1 until the cache holds a full six-byte header.
                    boolean isNeed = false; //是否需要继续接下一个包；
                    int needlength = -1;
                    int length = -1;
                    
                    do {
                        if(this.doQuit && (this.mRequester != null)) {
                            log2File( TAG, "QUIT_PROCESS_EXCEPTION");
                            this.mRequester.onPacketReceived(QUIT_PROCESS_EXCEPTION, null);
                            return;
                        }
                        // Blocks until data arrives, the stream ends with -1, or the timeout
                        // fires; doQuit is only checked again after this returns.
                        bytesRead = reader.read(byteArray, 0, byteArray.length);
                        
                        log2File("receiveDataFromServer", "收到数据 === " + bytesRead);
                        
                        if (bytesRead > 0) {
                            

                            int start = 0;
                            // A partial frame is pending, so the new bytes are appended to it
                            // before any scanning.
                            if (isNeed) { //有残留数据的情况
                                int len = cacheBufer.length;
                                cacheBufer = expand(cacheBufer, cacheBufer.length + bytesRead);
                                System.arraycopy(byteArray, 0, cacheBufer, len, bytesRead);
                                // Six bytes are needed before the length field at offsets 2 to 5
                                // can be read.
                                if(cacheBufer.length >= CARDINAL_NUMBER + 1) {
                                    //获取所有报文的总长度
                                    needlength = getlength(cacheBufer, 0);
                                }
                                //补充数据
                                
                                if ((cacheBufer.length >= CARDINAL_NUMBER + 1) && !isValidLength(needlength)) {
                                    // A bad length means the cached head byte was not a real frame
                                    // start, so the cache is dropped and the whole new read is
                                    // scanned from its first byte.
                                    isNeed = false;
                                    cacheBufer = null;
                                    needlength = -1;
                                } else {
                                    // Still incomplete: the new bytes are already in the cache, so
                                    // the loop just reads again.
                                    if((needlength == -1) || (cacheBufer.length < needlength + 2)) {
                                        continue;
                                    }
                                    //发送包给APP端；
                                    int packetLen = needlength + 2;
                                    byte[] packet = new byte[packetLen];
                                    System.arraycopy(cacheBufer, 0, packet, 0, packetLen);
                                    this.mRequester.onPacketReceived(EmergencyPacketRequester.PACKET_TRANSMIT_SUCCESS, packet);
                                    // start counts the bytes of this read that completed the
                                    // cached frame. Example: 4 cached bytes, a 20-byte read and
                                    // needlength 10 give packetLen 12 and start 12 - 4 = 8, so
                                    // bytes 8 to 19 are then scanned for more frames.
                                    start = Math.max(0, packetLen - len);
                                    isNeed = false;
                                    cacheBufer = null;
                                    needlength = -1;
                                }
                            } 
                            
                            int i = start;
                            // Bytes other than 0xA7 are skipped one at a time until a head byte is
                            // found.
                            while(i < bytesRead){
                                if(checkHead(byteArray, i)) {
                                    // Fewer than six bytes remain from the head, so getlength
                                    // would read past the data; the tail is cached for the next
                                    // read instead.
                                    if (i + CARDINAL_NUMBER + 1 > bytesRead) {
                                        // 报文头不完整
                                        cacheBufer = new byte[bytesRead - i];
                                        System.arraycopy(byteArray, i, cacheBufer, 0, cacheBufer.length);
                                        isNeed = true;
                                        break;
                                    }

                                    length = getlength(byteArray, i);

                                    if (!isValidLength(length)) {
                                        // An out-of-range length is treated as a false head, and
                                        // scanning resumes at the next byte.
                                        i++;
                                        continue;
                                    }

                                    // A frame spans length + 2 bytes from its head byte; the sum
                                    // is computed as a long.
                                    if ((long) i + length + 2 > bytesRead) {
                                        // 少了长度为（length）的数据
                                        cacheBufer = new byte[bytesRead - i];
                                        System.arraycopy(byteArray, i, cacheBufer, 0, cacheBufer.length);
                                        isNeed = true;
                                        break;
                                    }
                                    
                                    content = new byte[length + 2];
                                    System.arraycopy(byteArray, i, content, 0, content.length);
                                    //发送包给APP端；
                                    this.mRequester.onPacketReceived(EmergencyPacketRequester.PACKET_TRANSMIT_SUCCESS, content);
                                    // Together with the i++ below, this moves i to i + length + 2,
                                    // the first byte after the frame.
                                    i = i + length + 1;
                                }
                                i++;
                            }
                        }
                        
                    } while (bytesRead > -1);
                    // read returned -1 because the server closed the stream, so this is reported
                    // and the connection torn down.
                    if (this.mRequester != null)
                        this.mRequester.onPacketReceived(STREAM_CORRUPTED_EXCEPTION, null);
                    reset();
                } catch (Exception e) {
                	log2File("receiveDataFromServer"+Thread.currentThread().getName(), "Error :",  e);
                	if (this.mRequester != null)
                        this.mRequester.onPacketReceived(STREAM_CORRUPTED_EXCEPTION, null);
                	// Timeouts and I/O errors end here; reset also clears readThread, so the next
                	// receivePacket starts a fresh reader.
                	reset();
                }
            }
            

        }
    }

    @Override
    public synchronized void reset()
    {
        if (this.mInputStream != null)
        {
            try
            {
                // When the reader itself calls reset, this clears readThread so receivePacket can
                // start another.
                this.resetThread();
                if (this.mSocket != null)
                    this.mSocket.shutdownInput();
                this.mInputStream.close();
                this.mInputStream = null;
            }
            catch (Exception e)
            {
                log2File("reset" + Thread.currentThread().getName(), "Error :", e);
            }
        }

        if (this.mOutputStream != null)
        {
            try
            {
                if (this.mSocket != null)
                    this.mSocket.shutdownOutput();
                this.mOutputStream.close();
                this.mOutputStream = null;
            }
            catch (Exception e)
            {
            	log2File("reset" + Thread.currentThread().getName(), "Error :", e);
            }
        }

        if (this.mSocket != null)
        {
            try
            {
                this.mSocket.close();
                this.mSocket = null;
            }
            catch (Exception e)
            {
            	log2File("reset" + Thread.currentThread().getName(), "Error :", e);
            }
        }
    }
    
    public void resetThread () 
    {
        if (null != this.readThread) 
        {
            this.readThread.interrupt();
            this.readThread = null;
        }
    }
    // 判断报文头
    private boolean checkHead (byte[] byteArray, int i)
    {
        boolean isCheckMegSuccess = false;
        // The frame head marker is the single byte 0xA7; the cast is needed because Java bytes are
        // signed.
        if (byteArray[i] == (byte)0xA7)
        {
            isCheckMegSuccess = true;
        }
        
        return isCheckMegSuccess;
    }
    
    //清空数组
    private void clearArray (byte[] bytes)
    {
        // Overwrites every element with zero in place.
        for ( int i = 0; i < bytes.length; i ++) 
        {
            bytes[i] = (byte) 0x00;
        }
    }
    
    // socket保活
    public boolean socketSurvival (byte[] bytes)
    {
        // Writes the keep-alive bytes only on a socket that is already usable and never
        // reconnects; it returns true only after a successful write, and a failed write resets the
        // connection.
        boolean isSurvival = false;
        
        try
        {
            if (checkSocket(this.mSocket))
            {
            }
            else 
            {
                this.mOutputStream.write(bytes);
                isSurvival = true;
            }
        }
        catch (Exception e)
        {
            log2File(TAG + Thread.currentThread().getName(), "Error :",  e);
            this.reset();
        }
        return isSurvival;
    }
    
    /**
     * Accepts 0 to MAX_PACKET_LENGTH inclusive; a length field whose top byte is 0x80 or above
     * decodes as negative and fails here.
     */
    private boolean isValidLength(int length)
    {
        return length >= 0 && length <= MAX_PACKET_LENGTH;
    }
    
    /**
     * Returns an array at least len bytes long, with the old contents at the front and zeros
     * after; it never shrinks.
     */
    private byte[] expand(byte[] buffer, int len)
    {
        byte[] newbuffer=new byte[Math.max(buffer.length, len)];
        System.arraycopy(buffer, 0, newbuffer, 0, buffer.length);
        return newbuffer;
    }
    
    /**
     * Sets the volatile flag: the sender then reports QUIT_PROCESS_EXCEPTION, and the reader
     * returns at its next check; enabledProcess clears it.
     */
    public void quitProcess()
    {
        this.doQuit = true;
    }
    
    public void enabledProcess()
    {
        this.doQuit = false;
    }
    
    /**
     * Decodes the four bytes at i + 2 to i + 5 as a little-endian int, so the caller must make
     * sure they exist. Example: 0x34 0x12 0x00 0x00 gives 0x1234 = 4660, making a frame 4662 bytes
     * long.
     */
    public int getlength(byte[] bytes, int i)
    {
        int length = 0;
        byte []lengthArray = new byte[4];
        
        System.arraycopy(bytes, i + 2, lengthArray, 0, lengthArray.length);
        
        //小端模式：低位在前，高位在后
        for(int j = 0; j < lengthArray.length; j++) {
            byte bLoop = lengthArray[j];
            // The & 0xff stops sign extension, so the byte 0x80 adds 128 rather than -128.
            length = length + ((bLoop & 0xff) << 8 * j);
        }
        return length;
    }

}
