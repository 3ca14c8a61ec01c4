/*
 * Runs one room's broadcast loop. broadcastMessage copies each buffer into a fixed ring of 10000
 * slots (fMsgList) at gWRITE. run takes entries from gREAD and writes each to every usable member
 * with a non-empty location string, through INF_sendBroadCast or straight to the channel. When the
 * writer gets more than S_Constant.IMG_BUFFER_MAXGAP slots ahead, the thread enters a clearing
 * state and asks the boss for a fresh screen via INF_RequestINITSCREEN, and setInitScreen then
 * drops the backlog. A null fMemberList marks the thread idle: messages are still drained but sent
 * nowhere, and sendToBoss bypasses the ring.
 */
package briberix.ebs.Socket;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public class S_MjThreadModel1 implements Runnable {
   public Channel fBossChannel = null;
   public String fBossSabun = "";
   public String fBossNickname = "";
   public String fBossWhere = "C";
   public String fRoomName = "";
   public String fRoomPassword = "";
   public String fStartTime = "";
   public String fEndTime = "";
   public Hashtable<Channel,String> fMemberList = null;  //... if null, this thread will remain idle..
   /**
    * A null slot means free, so putMessage never overwrites an entry that has not been read yet.
    */
   public Vector<byte[]> fMsgList = new Vector<byte[]>();

   /**
    * These hold the last slot read and the last slot written, and both start at -1 so the first
    * incIndex yields slot 0; equal values mean nothing is pending.
    */
   private Integer gREAD = -1;
   private Integer gWRITE = -1;
   /**
    * This must match the number of slots added in the constructor, since incIndex, decIndex and
    * clearBuffer wrap at this value.
    */
   private int gTOTAL = 10000;
   private int gSaveGap = 0;                           //... to limit log

   private Boolean gPausePutMessge = false;            //... true while a gap is being cleared..

   /**
    * The listener only logs a failed write and leaves the channel open.
    */
   private ChannelFutureListener oCFL = new ChannelFutureListener() {
             @Override
             public void operationComplete(ChannelFuture future) throws Exception {
                   if (!future.isSuccess()){
                      System.out.println("**** send fail in S_MjThreadModel1, not closing..continue..");
                   }
             }
   };

   //.... use when sending to member ....//
   public INF_sendBroadCast gSendBroadcast = null;
   public interface INF_sendBroadCast {
         void OnSendToMember(Channel xDestinationCh, String xWhere, byte[] xMsg);
         void cancelPendingBuffer();  //... cancel pending message while delay removing
   }
   //.... use when requesting screen to boss when delay is occurred ....//
   public INF_RequestINITSCREEN gRequestINITSCREEN;
   public interface INF_RequestINITSCREEN {
         boolean OnRequestINITSCREEN(S_MjThreadModel1 xRun);  //...true=sent,false=request fail
   }

   public S_MjThreadModel1(INF_sendBroadCast xSendBroadcast, INF_RequestINITSCREEN xRqsINITSCREEN){
      gSendBroadcast = xSendBroadcast;
      gRequestINITSCREEN = xRqsINITSCREEN;
      // Prefilling lets elementAt and set work on any index 0..9999 and marks every slot free.
      for (int i=0; i<10000; i++){fMsgList.add(null);}
   }

   public void run(){
     byte[] cMessage = null;
     while (true){
            // At most one message is taken per pass and each pass sleeps 20 ms, so a room delivers
            // no more than about fifty messages a second.
            cMessage = getMessage();
            if (cMessage != null){
               try {
                  if (fMemberList != null){      //... idle thread if null
                     Channel xCh;
                     String cWhere;
                     // A copy taken under the table's lock, so members joining or leaving meanwhile
                     // do not break the pass.
                     for (Iterator xI = new ArrayList<Channel>(fMemberList.keySet()).iterator();xI.hasNext(); xCh=null){
                           xCh = (Channel) xI.next();
                           // A member that is disconnected or whose write buffer is full misses
                           // this message but stays in the table.
                           if (isValidChannel(xCh)){
                              cWhere = fMemberList.get(xCh);
                              if (cWhere != null && !cWhere.isEmpty()){
                                 sendToChannel(xCh,cWhere,cMessage);
                              }
                           }
                     }
                  }
                  // The backlog is checked only after a message was actually taken.
                  removeDelayedImage();
               }catch(Exception E){System.out.println("(S_MjThreadModel1.BroadcastThread())...FATAL error="+E.toString());}
            }
            try{
               Thread.sleep(20);
            }catch(InterruptedException E){E.printStackTrace();}
     }
   }

   private void sendToChannel(final Channel xCh, final byte[] xBuffer){
        ChannelFuture f = xCh.write(xBuffer);
        f.addListener(oCFL);
   }

   private void sendToChannel(final Channel xCh, final String cWhere, final byte[] xBuffer){
         if (gSendBroadcast != null){
            gSendBroadcast.OnSendToMember(xCh,cWhere,xBuffer);
         }else{
            sendToChannel(xCh,xBuffer);
         }
   }

   /**
    * The whole buffer is copied from index 0, whatever its reader position, and is sent at once
    * without queueing.
    */
   public void sendToBoss(ChannelBuffer xChannelBuffer){
         xChannelBuffer.readerIndex(0);
         byte[] oCB = new byte[xChannelBuffer.readableBytes()]; xChannelBuffer.getBytes(0, oCB);
         if (fBossChannel != null){
            sendToChannel(fBossChannel,fBossWhere,oCB);
         }
   }

   public void broadcastMessage(ChannelBuffer xChannelBuffer){
      xChannelBuffer.readerIndex(0);
      // Empty buffers are skipped, so the ring never holds a zero-length entry.
      if (xChannelBuffer.readableBytes() > 0){
         byte[] oCB = new byte[xChannelBuffer.readableBytes()]; xChannelBuffer.getBytes(0, oCB);
         putMessage(oCB);
      }
   }

   public void addMember(Channel xCh, String xInfo){
      if (fMemberList != null){
         synchronized (fMemberList){
            fMemberList.put(xCh,xInfo);
         }
      }
   }

   public int removeMember(Channel xCh){
      int nRemain = 0;
      if (fMemberList != null){
         synchronized (fMemberList){
            fMemberList.remove(xCh);
         }
         nRemain = fMemberList.size();
      }
      return nRemain;
   }

   /**
    * After this call the run loop keeps draining the ring but sends to no one until setStart
    * installs a new, empty table.
    */
   public void setIdle(){
      if (fMemberList != null){
         synchronized (fMemberList){
            fMemberList = null;
         }
      }
   }

   public void setStart(){
         fMemberList = new Hashtable<Channel,String>();
   }

   public boolean isIdle(){
      return (fMemberList==null);
   }

   /**
    * For example, with gWRITE=4 the target is slot 5; if slot 5 still holds an unread message, the
    * new message is dropped and logged. The gap is logged only when it moves more than 20 from the
    * last logged value.
    */
   private synchronized void putMessage(byte[] xMessage){
         int nNext = incIndex(gWRITE);
         byte[] cMsg = fMsgList.elementAt(nNext);
         if (cMsg == null){
            gWRITE = nNext;
            fMsgList.set(gWRITE,xMessage);
         }else{
            System.out.println("********<<Put fail in Buffer overflow>**********");
         }
         int nGap = getGap();
         if (Math.abs(gSaveGap - nGap) > 20){
                System.out.println("*** gap="+S_MjUtil.int2str(nGap));
                gSaveGap = nGap;
         }
   }

   /**
    * The loop scans forward from gREAD+1 past null slots left by clearBuffer and stops at gWRITE.
    * While clearing, each message taken is discarded until the gap is 5 or less. For example, with
    * gREAD=3, gWRITE=10 and clearing on, slot 4 is taken with gap 6 and dropped; on the next call
    * slot 5 gives gap 5, so clearing ends and it is delivered.
    */
   private synchronized byte[] getMessage(){
         byte[] cMsg = null;
         int nNext = incIndex(gREAD);
         while (true){
            cMsg = fMsgList.elementAt(nNext);
            if (cMsg != null) {
               gREAD = nNext;
               fMsgList.set(gREAD,null);
               if (isOnClearing()){
                  if (getGap() <= 5){
                     setOnClearing(false);
                  }else{
                     cMsg = null;
                  }
               }
               break;
            }
            if (nNext == gWRITE){
               gREAD = gWRITE;     //... prevent reading infinite
               cMsg = null;
               break;
            }
            // This catches the case where nothing is pending, because then nNext is gWRITE+1 and
            // the check above does not match.
            if (gREAD.intValue() == gWRITE.intValue()){
               cMsg = null;
               break;
            }
            gREAD = nNext;
            nNext = incIndex(gREAD);
         }
         return cMsg;
   }

   /**
    * This fires once per clearing episode. If no request could be sent, the backlog is cut at once
    * through setInitScreen(null).
    */
   private void removeDelayedImage(){
         if (!isOnClearing() && getGap() > S_Constant.IMG_BUFFER_MAXGAP){
            // *** if gap exceeds the max gap, start clear ***
            setOnClearing(true);     //... start clearing
            System.out.println("*** gap > "+S_Constant.IMG_BUFFER_MAXGAP+" start clear");
            if (gRequestINITSCREEN == null || !gRequestINITSCREEN.OnRequestINITSCREEN(this)){
               //... if no init screen could be requested, we just clear buffer.
               setInitScreen(null);
            }
         }
   }

   /**
    * A non-empty screen empties every slot from gREAD to gWRITE and queues the screen as the next
    * message. An empty screen ends clearing but leaves the backlog. A null keeps only the newest
    * entry: with gREAD=100 and gWRITE=700, slots 100..699 are nulled and gREAD becomes 699, so
    * slot 700 is read next.
    */
   public synchronized void setInitScreen(ChannelBuffer xChannelBuffer){
         if (isOnClearing()){
            setOnClearing(false);  //... finish clearing
            if (gSendBroadcast != null) gSendBroadcast.cancelPendingBuffer();
            if (xChannelBuffer != null){
               xChannelBuffer.readerIndex(0);
               if (xChannelBuffer.readableBytes() == 0){
                  return;
               }
               clearBuffer(gREAD,gWRITE);  //... clear all
               gREAD = gWRITE;  //... reset READ
               broadcastMessage(xChannelBuffer);
            }else{
               int nEnd = decIndex(gWRITE);
               clearBuffer(gREAD,nEnd);
               gREAD = nEnd;
            }
            System.out.println("*** gap  cleared");
         }
   }

   private boolean isOnClearing(){ return gPausePutMessge; }
   private void setOnClearing(boolean xOnClearing){
         synchronized (gPausePutMessge){
            gPausePutMessge = xOnClearing;
         }
   }
   /**
    * The range is inclusive and wraps past gTOTAL-1 to 0 when xEnd < xStart. The initial -1
    * indices clamp to 0.
    */
   private void clearBuffer(int xStart, int xEnd){
         if (xStart < 0){xStart = 0; }
         if (xEnd < 0) {xEnd = 0; }
         synchronized (fMsgList){
            if (xEnd >= xStart){
               for (int i=xStart;i<=xEnd;i++){ fMsgList.set(i,null); }
            }else{
              for (int i=xStart;i<gTOTAL;i++){ fMsgList.set(i,null); }
              for (int i=0;i<=xEnd;i++){ fMsgList.set(i,null); }
            }
         }
   }
   /**
    * For example, gREAD=9990 and gWRITE=5 give -9985+10000 = 15.
    */
   private int getGap(){
         int nGap = gWRITE-gREAD;
         if (nGap < 0){ nGap = nGap + gTOTAL; }
         return nGap;
   }
   private int incIndex(int xIndex){
         int nIndex = xIndex + 1;
         if (nIndex == gTOTAL){ nIndex = 0; }
         return nIndex;
   }
   private int decIndex(int xIndex){
         int nIndex = xIndex - 1;
         if (nIndex < 0) {nIndex = gTOTAL-1; }
         return nIndex;
   }

   private boolean isValidChannel(Channel xCh){
         return (xCh != null && xCh.isConnected() && xCh.isBound() && xCh.isWritable());
   }

   /**
    * This returns 0 while the thread is idle.
    */
   public int memberCount(){
      return (fMemberList==null?0:fMemberList.size());
   }

}
