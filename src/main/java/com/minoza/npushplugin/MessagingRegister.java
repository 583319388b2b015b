package com.minoza.npushplugin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.minoza.nandroidplugin.Util;
import com.unity3d.player.UnityPlayer;

/**
 * 該類別為取得firebase messaging註冊使用
 */
public class MessagingRegister
{
    // 註冊的request token
    private static String m_sToken = "";

    // 是否有初始化過
    private static boolean m_bIsInit = false;

    /**
     * Register to Firebase messaging machine
     */
    public static void register()
    {
        try
        {
            Util.LogD("[MessagingRegister] register");
                
            // Only the first successful initialization passes here. Later calls do nothing, unless
            // the token fetch failed, which lets the next call fetch it again.
            if (!m_bIsInit)
            {
                // 初始化以利getInstance, register...註冊使用
                FirebaseApp firebaseApp = FirebaseApp.initializeApp(UnityPlayer.currentActivity);

                // 初始化成功再註冊
                if (firebaseApp != null)
                {
                    // Set before the token arrives so a second register() during the fetch starts
                    // no other request.
                    m_bIsInit = true;

                    // Completes asynchronously; until it succeeds getRegistrationId() returns "".
                    FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() 
                    {
                        @Override
                        public void onComplete(Task<String> task) 
                        {
                            // 註冊失敗
                            if (!task.isSuccessful()) 
                            {
                                // On failure m_sToken keeps its previous value, and the next
                                // register() tries again.
                                m_bIsInit = false;
                                Util.LogW("Fetching FCM registration token failed - " + task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            m_sToken = task.getResult();

                            // Log
                            Util.LogD("FCM Token: " + m_sToken);
                        }
                    });
                }
                else
                    Util.LogW("[MessagingRegister] register is Failed");
            }
        }
        catch (Exception e)
        {
            Util.LogW("[MessagingRegister] register Exception: " + e.getMessage());
        }
    }

    /**
     * Is register to Firebase messaging machine
     */
    public static boolean isRegistered()
    {
        // True only means an instance could be obtained, not that a token was received.
        try
        {
            Util.LogD("[MessagingRegister] isRegistered");
            // 取得的到實體firebase messaging
            if (FirebaseMessaging.getInstance() != null)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Util.LogW("[MessagingRegister] isRegistered Exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * Get the registration id
     */
    public static String getRegistrationId()
    {
        return m_sToken;
    }
}
