/*
 * Posts a single status-bar notification for incoming SOS messages and sends its tap back through
 * a private broadcast. addNotification builds the notification from the SosMsg and the stored SOS
 * record, taking the sound and vibration choices from SharedPreferencesHelper settings. Its
 * content intent is a broadcast carrying this instance's random token. The receiver registered in
 * the constructor checks that token, cancels the notification and opens AidChatActivity or
 * MainActivity with the same extras.
 */
package com.galsadex.emergency.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.MainActivity;

import java.util.UUID;

public class NotficationsHelper {

    /**
     * The drawable id also serves as the notification id and the PendingIntent request code, so
     * each new notification replaces the one before it.
     */
    private static int MOOD_NOTIFICATIONS = R.drawable.desk_icon;

    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * SOS id of the notification posted last, which cancel(int) compares against.
     */
    private volatile int sosid;


    private static String NOTFICATIONFLAG = "com.galsadex.emergency.notfication";

    /**
     * Random for each instance, so a broadcast is acted on only by the receiver of the helper that
     * built it.
     */
    private final String receiverToken = UUID.randomUUID().toString();
    
    private boolean shake_flag, sounds_flag;
	private EmergencyDBManager dbManager;
	private SharedPreferencesHelper helper ;

    public NotficationsHelper(Context mContext) {
        this.mContext = mContext;
        dbManager = EmergencyDBManager.getInstance();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotficationReceiver receiver = new NotficationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTFICATIONFLAG);
        mContext.registerReceiver(receiver, filter);
        helper = SharedPreferencesHelper.getInstance();
    }

    /**
     * Returns null when the stored record has remind set to 1. For a known SOS it also increments
     * and saves the record's total message count, so a count of 4 becomes 5 and is sent as num.
     * aid 0 marks a known SOS for the receiver and aid 1 an unknown one.
     */
    private PendingIntent makeDefaultIntent(SosMsg sosMsg) {
        CurrentSOSEntity sosInfo = dbManager.getASosInfo(sosMsg.getSosid());
        Intent intent = new Intent(NOTFICATIONFLAG);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("token", receiverToken);
        if (sosInfo != null) {
        	
        	if (sosInfo.getRemind() == 1) {
				return null;
			}
        	
            intent.putExtra("sosId", sosInfo.getSosid());
            intent.putExtra("remind", sosInfo.getRemind());
            
    		// Type 33 carries a renamed patient, so the name from the message content wins when
    		// there is one.
    		if (sosMsg.getType() == 33)//变更患者姓名
    			intent.putExtra("patientname",sosMsg.getContent()==null?sosInfo.getPatientname() : sosMsg.getContent().getPatientname());
    		else
    			intent.putExtra("patientname", sosInfo.getPatientname());
    		
            intent.putExtra("sos_status", sosInfo.getSos_status());
            intent.putExtra("sostype", sosInfo.getSostype());
            
            intent.putExtra("add", true);
            intent.putExtra("aid", 0);
            int num = sosInfo.getTotalmessagenum();
            num++;
            sosInfo.setTotalmessagenum(num);
            sosInfo.update(sosInfo.getId());
            intent.putExtra("sosEntity", sosInfo);
            intent.putExtra("num", num);

        } else {
            intent.putExtra("aid", 1);
        }
        // FLAG_UPDATE_CURRENT with the fixed request code replaces the extras of the pending
        // broadcast that already exists.
        return PendingIntent.getBroadcast(mContext, MOOD_NOTIFICATIONS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void addNotification(SosMsg sosMsg) {
        sosid = sosMsg.getSosid();
        Notification notification = makeDefault(sosMsg);
        if (notification != null) {
        	mNotificationManager.notify(MOOD_NOTIFICATIONS, notification);
		}
    }

    private Notification makeDefault(SosMsg sosMsg) {
        // With message notifications switched off, nothing is built and addNotification posts
        // nothing.
        if (!helper.getStatus_message()) return null;
        PendingIntent pendingIntent = makeDefaultIntent(sosMsg);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext).setTicker("新的急救消息").
                setSmallIcon(MOOD_NOTIFICATIONS).setWhen(System.currentTimeMillis());
        builder.  
                setContentIntent(pendingIntent).
                setContentTitle("新的急救消息").     // 设置Content Title字段
                setContentText("新的急救消息,请及时查看!").  // 设置Content Text字段
                build();
        
        Notification notification = builder.getNotification();
        // Sound and vibration are applied only when MyApplication reports remind 0 for this SOS;
        // otherwise no defaults are set.
        if (MyApplication.getInstance().getRemind(sosMsg.getSosid()) == 0) {
        	
            sounds_flag = helper.getStatus();
            shake_flag = helper.getstatus_shake();
            if(sounds_flag && !shake_flag){		//有声音，没震动
            	notification.defaults = Notification.DEFAULT_SOUND ;
            }else if(shake_flag && !sounds_flag){	//有震动，没声音
            	notification.defaults = Notification.DEFAULT_VIBRATE ;  
            }else if(shake_flag && sounds_flag){	//既有震动又有声音
            	// All bits set, equal to DEFAULT_ALL, so the sound, vibration and light defaults
            	// all apply.
            	notification.defaults = 0XFFFFFFFF ;
            }else{	//既没震动又没声音
            	notification.sound = null ;  
                notification.vibrate = null ;
            }
		}
        return notification;
    }


    public void cancel() {
        mNotificationManager.cancelAll();
    }

    /**
     * Cancels only when the id matches the one posted last, since one shared notification id
     * covers every SOS.
     */
    public void cancel(int sosid) {
        if (this.sosid == sosid)
            mNotificationManager.cancel(MOOD_NOTIFICATIONS);
    }

    class NotficationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mAction = intent.getAction();
            // Every broadcast delivered here cancels the notification, before the token is
            // checked.
            mNotificationManager.cancel(MOOD_NOTIFICATIONS);
            if (NOTFICATIONFLAG.equals(mAction)
                    && receiverToken.equals(intent.getStringExtra("token"))) {
                // The incoming intent is reused to start the activity, keeping the SOS extras and
                // dropping only the token.
                intent.removeExtra("token");
                int aid = intent.getIntExtra("aid", 1);
                if (aid == 0) {
                    Log.e("notition", "onReceive");
                    intent.setClass(context, AidChatActivity.class);
                    intent.setAction("com.galsadex.emergency.AidChatActivity");
                } else {
                    intent.setAction("com.galsadex.emergency.MainActivity");
                    intent.setClass(context, MainActivity.class);
                }
                // NEW_TASK is needed because the activity is started from a receiver's context
                // rather than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
