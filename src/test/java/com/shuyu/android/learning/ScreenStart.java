package com.shuyu.android.learning;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.Gson;
import com.shuyu.android.learning.data.model.Exam;
import com.shuyu.android.learning.data.model.Record;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import examserver.ExamServer;

/**
 * Runs the app here, not a test (surefire leaves it out unless named): with the exam server stand-in
 * running on this machine, opens each screen as the calling screens would, with the exam and the
 * record from stubs/, and writes a PNG of each under target/.
 * Run: mvn -q test -Dtest=ScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenStart {

    @Test
    public void start() throws IOException {
        HttpServer server = new ExamServer("stubs/exams.json").start(0);
        System.setProperty("sy.inner.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        Exam exam = new Gson().fromJson(new FileReader("stubs/exams.json"), Exam[].class)[0];
        shoot(Robolectric.buildActivity(MyExamActivity.class, new Intent().putExtra("exam", exam)).setup().get(),
                "target/exam.png");
        Record.DataBean record = new Gson().fromJson(new FileReader("stubs/record.json"), Record.DataBean.class);
        shoot(Robolectric.buildActivity(MyPlayRecordPlayActivity.class, new Intent().putExtra("record", record)).setup().get(),
                "target/record.png");
        server.stop(0);
    }

    private static void shoot(Activity activity, String file) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(new File(file).getAbsolutePath());
    }
}
