/*
 * Shows the raw contents of /proc/meminfo in a single TextView by running cat as a child process
 * and reading its standard output line by line on the main thread during onCreate.
 */
package com.evsaro.ramlogger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        TextView tv = findViewById(R.id.tv);
        try {
            // If exec throws IOException, the text stays as the layout set it. Otherwise it shows
            // what the command prints.
            Process process = Runtime.getRuntime().exec(new String[] {"cat", "/proc/meminfo"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder text = new StringBuilder();
            String line;
            // readLine drops line terminators, so each line gets '\n' back to keep the file's
            // layout; the loop ends when the process closes its output.
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            tv.setText(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
