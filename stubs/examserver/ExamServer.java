/*
 * Stand-in for the exam server, which can't be had here: a small HTTP server on this machine that
 * answers SYService.submitExamList (a form POST to /exam/submit). It reads its exams from a JSON
 * file (stubs/exams.json: Exam's shape plus, per subject, its right option ids and points, and per
 * exam a pass mark), grades each answer, keeps each exam's running score, and ends an attempt on
 * the "E" submission. Start: see README.md.
 */
package examserver;

import com.google.gson.Gson;
import com.shuyu.android.learning.data.model.AnswerResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ExamServer {

    static class Subject {
        String subjectId;
        List<String> answer;
        int points;
    }

    static class ExamData {
        String examId;
        int passMark;
        List<Subject> subjectlist;
    }

    private final Gson gson = new Gson();
    private final Map<String, ExamData> exams = new HashMap<>();
    /** examId to the points earned so far, per subjectId. */
    private final Map<String, Map<String, Integer>> earned = new HashMap<>();

    public ExamServer(String file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            for (ExamData exam : gson.fromJson(reader, ExamData[].class)) {
                exams.put(exam.examId, exam);
            }
        }
    }

    /** Serves on 127.0.0.1:port (0 picks a free port). */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/exam/submit", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                byte[] answer = gson.toJson(answer(form)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        server.start();
        return server;
    }

    /** Grades one submission: examId, subjectId and optionIds (a JSON array), or examId and type "E". */
    protected synchronized AnswerResult answer(Map<String, String> form) {
        AnswerResult result = new AnswerResult();
        ExamData exam = exams.get(form.get("examId"));
        if (exam == null) {
            result.message = "考试不存在";
            return result;
        }
        Map<String, Integer> points = earned.computeIfAbsent(exam.examId, id -> new HashMap<>());
        if ("E".equals(form.get("type"))) {
            earned.remove(exam.examId);
        } else {
            Subject subject = null;
            for (Subject s : exam.subjectlist) {
                if (s.subjectId.equals(form.get("subjectId"))) {
                    subject = s;
                }
            }
            if (subject == null) {
                result.message = "题目不存在";
                return result;
            }
            String[] given = gson.fromJson(form.get("optionIds"), String[].class);
            boolean right = given != null && new HashSet<>(Arrays.asList(given)).equals(new HashSet<>(subject.answer));
            points.put(subject.subjectId, right ? subject.points : 0);
        }
        int score = 0;
        for (int p : points.values()) {
            score += p;
        }
        result.status = 1;
        result.message = "成功";
        result.data = new AnswerResult.DataBean();
        result.data.examscore = score;
        result.data.status = score >= exam.passMark ? 1 : 0;
        return result;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new ExamServer(args.length > 1 ? args[1] : "stubs/exams.json").start(port);
        System.out.println("exam server on http://127.0.0.1:" + port + "/");
    }
}
