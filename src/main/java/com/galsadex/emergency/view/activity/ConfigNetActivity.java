/*
 * Lets the user view and change the server IP, port and TCP port kept in shared preferences.
 * onCreate writes default values through SharedPreferencesHelper when the configured flag is not
 * yet set, calls HttpRequest.upBASEPATH, and then fills the three fields from the stored "ip",
 * "port" and "tcpPort" values. Submitting strips spaces, rejects any empty field, saves the values
 * and calls upBASEPATH again only when the save reports success.
 */
package com.galsadex.emergency.view.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.constvalue.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 配置网络
 *
 */
public class ConfigNetActivity extends Activity implements View.OnClickListener {
    /**
     * tcpET is bound to the svn_port view, and its value is saved as the TCP port.
     */
    private EditText ipET, portET, tcpET;
    private Button cancal;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//讲头部工作栏隐藏起来
        setContentView(R.layout.activity_config_net);
        cancal = (Button) findViewById(R.id.bt_cancel);
        cancal.setOnClickListener(this);
        ipET = (EditText) findViewById(R.id.ip);
        portET = (EditText) findViewById(R.id.port);
        tcpET = (EditText) findViewById(R.id.svn_port);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        SharedPreferences sp = helper.getsp();
        boolean isConfigNet = helper.getNetConfig();//用来标识是否配置过网络

        // On first use the defaults are stored and upBASEPATH is called after the preferences
        // change, in the same order used on submit.
        if (!isConfigNet) {//如果未配置网络,就使用默认的数据配置
            helper.updateNetConfig(true, "203.0.113.51", "8169", "8190");
            HttpRequest.upBASEPATH();
        }
        // The flag is read again after the default write; the getString fallbacks equal the
        // defaults written above.
        if (helper.getNetConfig()) {//如果已经存在了之前配置的网络信息,就直接显示
            ipET.setText(sp.getString("ip", "203.0.113.51"));
            portET.setText(sp.getString("port", "8169"));
            tcpET.setText(sp.getString("tcpPort", "8190"));

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_cancel) {
            finish();
            overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
        } else if (v.getId() == R.id.submit_btn) {
            // trim removes leading and trailing whitespace, and the replaceAll below also drops
            // spaces inside the address.
            String ip = ipET.getText().toString().trim();
            if (ip.contains(" ")) {
                ip = ip.replaceAll(" ", "");//将ip地址中的空格去掉
            }
            String port = portET.getText().toString().trim();
            String tcpPort = tcpET.getText().toString().trim();
            // Only emptiness is checked here; the ports and IP are not validated for format before
            // saving.
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || TextUtils.isEmpty(tcpPort)) {
                Toast.makeText(ConfigNetActivity.this, "ip、端口或TCP端口号不能为空", Toast.LENGTH_LONG).show();
            } else {
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
                // When the save returns false the screen stays open with a failure toast and the
                // base path is not refreshed.
                boolean bl = helper.updateNetConfig(true, ip, port, tcpPort);
                if (bl) {
                    HttpRequest.upBASEPATH();
                    Toast.makeText(ConfigNetActivity.this, "配置成功", Toast.LENGTH_LONG).show();
                    finish();
                    overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);

                } else {
                    Toast.makeText(ConfigNetActivity.this, "配置失败", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//返回键监听
        // Back behaves like cancel, with the same reverse animation, and returns true so the key
        // is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
            return true;
        }
        // Keys other than back go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判读Ip地址是否正确
     */
    public boolean isboolIp(String ipAddress) {
        // Each of the four octets must be 0 to 255 with one to three digits: 255 matches 25[0-5],
        // 249 matches 2[0-4]\d, 007 matches [0-1]?\d?\d, while 256 matches none, so the whole
        // address fails.
        String ip = "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$";
        Pattern pattern = Pattern.compile(ip);
        Matcher matcher = pattern.matcher(ipAddress);
        return matcher.matches();
    }

}
