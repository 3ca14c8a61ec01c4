package briberix.ebs.Socket;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

public class S_MjThreadModel1Mangr {
   // =========================================================================
   // Model management of S_MjThreadModel1 runnables, one per room.
   // =========================================================================

   static ThreadPoolExecutor gThreadPool;
   static ArrayBlockingQueue que;

   private Hashtable<String,S_MjThreadModel1> gRoom_Thread = new Hashtable<String,S_MjThreadModel1>();
   private Hashtable<S_MjThreadModel1,String> gThread_Room = new Hashtable<S_MjThreadModel1,String>();
   private Hashtable<Channel,S_MjThreadModel1> gMember_Thread = new Hashtable<Channel, S_MjThreadModel1>();
   private Hashtable<Channel,S_MjThreadModel1> gBoss_Thread = new Hashtable<Channel, S_MjThreadModel1>();
   private HashMap<Channel,Channel> gSemiBoss_Boss = new HashMap<Channel,Channel>();  //... for boss's opening room forward to member

   public S_MjThreadModel1Mangr(int xThreadCnt, S_MjThreadModel1.INF_sendBroadCast xSendToChannel, S_MjThreadModel1.INF_RequestINITSCREEN xRqsINITSCREEN){
         que = new ArrayBlockingQueue<Runnable>(xThreadCnt);
         gThreadPool = new ThreadPoolExecutor(xThreadCnt, Integer.MAX_VALUE, 10000, TimeUnit.MILLISECONDS, que);
         for (int i=0; i < xThreadCnt; i++){
             S_MjThreadModel1 oThread = new S_MjThreadModel1(xSendToChannel, xRqsINITSCREEN);
             gThread_Room.put(oThread,"");      //... registered, at first, empty string because no room
             gThreadPool.execute(oThread);
         }
   }

   public void setSendToChannelProc(S_MjThreadModel1.INF_sendBroadCast xsendToChannel){
        for (Iterator xI = gThread_Room.keySet().iterator();xI.hasNext();){
             S_MjThreadModel1 xRun = (S_MjThreadModel1)(xI.next());
             xRun.gSendBroadcast = xsendToChannel ;     //... register procedure to send to members
        }
   }

   public void setRequestINTISCREENProc(S_MjThreadModel1.INF_RequestINITSCREEN xrqsINITSCREEN){
         for (Iterator xI = gThread_Room.keySet().iterator();xI.hasNext();){
             S_MjThreadModel1 xRun = (S_MjThreadModel1)(xI.next());
             xRun.gRequestINITSCREEN = xrqsINITSCREEN ;     //... register proc to send initscreen
         }
   }

   public void resetThread(){
         for (Iterator xI = gThread_Room.keySet().iterator();xI.hasNext();){
              S_MjThreadModel1 oRun = (S_MjThreadModel1)(xI.next());
              oRun.setIdle();
         }
   }

   public S_MjThreadModel1 assignEmptyThreadToRoom(Channel xBossChannel, String xBossNickname, String xBossWhere, String xRoomName, String xRoomPass){
         if (gBoss_Thread.containsKey(xBossChannel)){
            System.out.println("(ThreadMode1Mangr)...assignRoomToThread(), already boss!!");
            return null;
         }
         String ARoomName = xRoomName.toUpperCase();
         if (gRoom_Thread.containsKey(ARoomName)){
            System.out.println("(ThreadMode1Mangr)...assignRoomToThread(), roomName ("+ARoomName+") already exists !!");
            return null;
         }
         for (Iterator xI = gThread_Room.keySet().iterator();xI.hasNext();){
              S_MjThreadModel1 oRun = (S_MjThreadModel1)(xI.next());
              if (oRun.isIdle()){    //... return the idle t/re
                 //... mapping room to t/re
                 gRoom_Thread.put(ARoomName,oRun);
                 gThread_Room.put(oRun,ARoomName);
                 gBoss_Thread.put(xBossChannel,oRun);

                 //... start t/re ...//
                 oRun.fBossChannel = xBossChannel;
                 oRun.fBossNickname = xBossNickname;
                 oRun.fBossWhere = xBossWhere;
                 oRun.fRoomName = ARoomName;
                 oRun.fRoomPassword = xRoomPass;
                 oRun.fStartTime = String.format(S_Constant.YMD_HHNNSS_SLASH, System.currentTimeMillis());
                 oRun.fEndTime = "";
                 oRun.setStart();
                 return oRun;
              }
         }
         System.out.println("(ThreadMode1Mangr) Thread overflow, RoomCount="+gThread_Room.size());
         return null;
   }

   public boolean changeBoss(String xRoomName, Channel xNewBossChannel, String xNewBossNickname, String xBossWhere){
         //... return = success(Boolean)
         if (gBoss_Thread.containsKey(xNewBossChannel)){
            System.out.println("(ThreadMode1Mangr)...changeBoss(), already boss!!");
            return false;
         }
         String ARoomName = xRoomName.toUpperCase();
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName));
         if (oRun == null){
            System.out.println("(ThreadMode1Mangr)...changeBoss(), roomname not found!! ="+ARoomName);
            return false;
         }
         Channel oldBoss = oRun.fBossChannel;
         oRun.fBossChannel = xNewBossChannel;
         oRun.fBossNickname = xNewBossNickname;
         oRun.fBossWhere = xBossWhere;
         //... change boss's Chnnel
         gBoss_Thread.remove(oldBoss);
         gBoss_Thread.put(xNewBossChannel,oRun);
         //... change semiboss's boss
         Channel oCh,oBoss;
         for (Iterator xI = gSemiBoss_Boss.keySet().iterator(); xI.hasNext();oCh = null, oBoss = null){
              oCh = (Channel)(xI.next());
              oBoss = (Channel)(gSemiBoss_Boss.get(oCh));
              if (oBoss == oldBoss){
                 gSemiBoss_Boss.put(oCh,xNewBossChannel);
              }
         }
         return true;
   }

   public boolean isBossChannel(Channel xCh){ return gBoss_Thread.containsKey(xCh);}
   public boolean isSemiBossChannel(Channel xCh){ return gSemiBoss_Boss.containsKey(xCh); }
   public boolean isExistRoom(String xRoomName){ return (gRoom_Thread.get(xRoomName.toUpperCase()) != null); }

   public boolean addSemiBoss(String xRoomName, Channel xClient){
         //... return = success(boolean)
         String ARoomName = xRoomName.toUpperCase();
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName));
         if (oRun==null){ return false; }
         gSemiBoss_Boss.put(xClient,oRun.fBossChannel); //... boss is changeable so we use getBossChannelOfSemiBoss()..
         return true;
   }

   public Channel getBossChannelOfSemiBoss(Channel xClient){
         //... return example
         //   null = no boss connected yet, maybe
         //   Channel = boss channel
         return (Channel)(gSemiBoss_Boss.get(xClient));
   }

   public boolean addMember(String xRoomName, Channel xClient, String xInfo){
         String ARoomName = xRoomName.toUpperCase();
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName));
         if (oRun==null){
            return false;
         }
         gMember_Thread.put(xClient, oRun);
         oRun.addMember(xClient,xInfo);
         return true;
   }

   public void removeRoom(Channel xBoss){
         //.. remove Runnable, not remove Thread..
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gBoss_Thread.get(xBoss));
         if (oRun != null){
            oRun.setIdle();
            String cRoom = (String)(gThread_Room.get(oRun));
            gThread_Room.put(oRun,"");
            gRoom_Thread.remove(cRoom);
            System.out.println("..Room Removed="+cRoom);
         }
         gBoss_Thread.remove(xBoss);

         //... remove semi-boss
         Channel oCh,oBoss;
         for (Iterator xI = gSemiBoss_Boss.keySet().iterator(); xI.hasNext();oCh = null, oBoss = null){
              oCh = (Channel)(xI.next());
              oBoss = (Channel)(gSemiBoss_Boss.get(oCh));
              if (oBoss == xBoss){
                  gSemiBoss_Boss.put(oCh,null);
              }
         }
   }

   public void removeRoom(String ARoomName){
         //.. remove Runnable, not remove Thread..
         String ARoom = ARoomName.toUpperCase();
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoom));
         if (oRun != null){
            removeRoom(oRun.fBossChannel);
         }
   }

   public int removeMember(Channel xClient){
         int nRemain = -1;
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gMember_Thread.get(xClient));
         if (oRun != null){
            nRemain = oRun.removeMember(xClient);
         }
         gMember_Thread.remove(xClient);
         gSemiBoss_Boss.remove(xClient);
         return nRemain;
   }

   public void sendMembers(Channel xBoss, ChannelBuffer xBuffer){
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gBoss_Thread.get(xBoss));
         if (oRun != null){
            oRun.broadcastMessage(xBuffer);
         }
   }

   public void sendMembers(Channel xBoss, String xHdr, String xBody){
         //... [example]  sendMembers(ACh,Header,Data)
         String cMsg = xHdr + S_Constant.y01 + xBody;
         byte[] aMsg = cMsg.getBytes();
         ChannelBuffer oBuff = ChannelBuffers.copiedBuffer(aMsg);
         sendMembers(xBoss, oBuff);
   }

   public void sendMembers(String xRoomName, ChannelBuffer xBuffer){
         String  ARoomName = xRoomName.toUpperCase();
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName));
         if (oRun != null){
            oRun.broadcastMessage(xBuffer);
         }
   }
   public void sendMembers(String xRoomName, String xHdr, String xBody){
         //... [example]  sendMembers(ROOM-ID, Header,Data)
         String cMsg = xHdr + S_Constant.y01 + xBody;
         byte[] aMsg = cMsg.getBytes();
         ChannelBuffer oBuff = ChannelBuffers.copiedBuffer(aMsg);
         sendMembers(xRoomName, oBuff);
   }

   public void sendBossWebBinary(Channel xBoss, ChannelBuffer xBuffer){
         xBuffer.readerIndex(0); //.. back to the initial pointer
         xBoss.write(new BinaryWebSocketFrame(xBuffer)).addListener(new ChannelFutureListener() {
              @Override
              public void operationComplete(ChannelFuture future) throws Exception {
                   if (!future.isSuccess()){
                      System.out.println("**** send fail in ThreadModel1, not closing..continue..");
                   }
              }
         });
   }

   public boolean sendBoss(Channel xClient, ChannelBuffer xBuffer) {
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gMember_Thread.get(xClient));
         if (oRun != null){
            oRun.sendToBoss(xBuffer);
            return true;
         }
         return false;
   }

   public void sendBoss(Channel xClient, String xHdr, String xBody){
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gMember_Thread.get(xClient));
         if (oRun != null){
            String cMsg = xHdr + S_Constant.y01 + xBody;
            byte[] aMsg = cMsg.getBytes();
            ChannelBuffer oChannelBuf = ChannelBuffers.copiedBuffer(aMsg);
            oRun.sendToBoss(oChannelBuf);
         }
   }

   public void sendBoss(String xRoomName, String xHdr, String xBody){
         //... [example]  sendBoss(ROOM-ID, Header,Data)
         String ARoomName = xRoomName.toUpperCase();
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName));
         if (oRun != null){
            ChannelBuffer oChannelBuf = S_MjSocketUtil.stringToChannelBuffer(oRun.fBossChannel, xHdr + S_Constant.y01 + xBody);
            oRun.sendToBoss(oChannelBuf);
         }
   }

   public String getRoomNameOfMember(Channel xCh){
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gMember_Thread.get(xCh));
         return (oRun==null?"":(String)(gThread_Room.get(oRun)));
   }

   public Channel getChannelOfRoomName(String xRoomName){
         String ARoomName = xRoomName.toUpperCase();
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName));
         return(oRun==null?null:oRun.fBossChannel);
   }

   public String getRoomNameOfBoss(Channel xBossCh) {
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gBoss_Thread.get(xBossCh));
         return (oRun==null?"":(String)(gThread_Room.get(oRun)));
   }

   public String getRoomNameOfThread(S_MjThreadModel1 xRun){
         return (String)(gThread_Room.get(xRun));
   }

   public String getRoomList(String AGroupCode, String AFilter){   //.. GroupCode filters the listed rooms
         StringBuilder oSB = new StringBuilder();
         for ( Iterator AIterator=gRoom_Thread.keySet().iterator();AIterator.hasNext(); ){
               String cRoomName = (String)(AIterator.next());
               S_MjThreadModel1 xRunnableTh = (S_MjThreadModel1)gRoom_Thread.get(cRoomName);
               if (xRunnableTh != null && xRunnableTh.fEndTime.isEmpty()){
                  if (AGroupCode.isEmpty() || S_MjUtil.ebsIn(AGroupCode + "\u0006",cRoomName)){
                      String cPassExist = "0"; if (xRunnableTh.fRoomPassword.isEmpty()){ cPassExist = "1"; }
                      String cInfo = cRoomName + "\u0006" + xRunnableTh.fBossNickname + "\u0006" + cPassExist + "\u0006" + xRunnableTh.memberCount() + "\u0006" + xRunnableTh.fStartTime;
                      if (AFilter.isEmpty()){
                         oSB.append(cInfo).append(S_Constant.x01);
                      }else{
                         if (S_MjUtil.pos(AFilter.toUpperCase(),cRoomName.toUpperCase())>0){
                            oSB.append(cInfo).append(S_Constant.x01);
                         }
                      }
                  }
               }
         }
         return S_MjUtil.deleteDuplicateText(oSB.toString(),S_Constant.x01);
   }

   public S_MjThreadModel1 getRunModule(String ARoomName){
         return (S_MjThreadModel1)(gRoom_Thread.get(ARoomName.toUpperCase()));
   }

   public int getTotalMember(){
        return (gMember_Thread.size() + gBoss_Thread.size());
   }

   public int getTotalMember(String ARoomName){
        int nCount = -1;
        S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName.toUpperCase()));
        return(oRun==null?nCount:oRun.fMemberList.size());
   }

   public Hashtable<Channel,String> getMemberList(String ARoomName){
         Hashtable<Channel, String> oMemberList = null;
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName.toUpperCase()));
         return(oRun==null?oMemberList:oRun.fMemberList);
   }

   public void setRoomEndTime(String ARoomName){
         //.. only marks the end time, the room is not removed from the hashtable..
         S_MjThreadModel1 oRun = (S_MjThreadModel1)(gRoom_Thread.get(ARoomName.toUpperCase()));
         if (oRun != null){
            oRun.fEndTime = String.format(S_Constant.YMD_HHNNSS_NRML, System.currentTimeMillis());
         }
   }

}
