package com.evsaro.ramlogger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.IOException;

public class DeviceInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        TextView tv = findViewById(R.id.tv);
        try {
            // If exec throws IOException, the text stays as the layout set it. Otherwise it shows
            // the string form of the Process object.
            Process process = Runtime.getRuntime().exec("cat/proc/");
            tv.setText(process.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
