/*
 * Stand-in for the app's PHP web service (php/webservice/*.php), which can't be had here. It keeps
 * its data in memory and answers the POSTs of tn.abber.server.ServerUtilities as they are written:
 * form bodies in ISO-8859-1, JSON array replies in ISO-8859-1.
 *
 * By hand: java stubs/webservice/PhpWebService.java PORT "question of the week" [records folder]
 * then start the app with -Dserver.url=http://localhost:PORT.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhpWebService implements HttpHandler {

	static final long BLOCK_MILLIS = 60 * 60 * 1000L;

	public static class User {
		public String password, date, gender, region, registration, lastConnection = "", regId;
	}

	public static class Vote {
		public String user, val;
		public int idC;
		public long time;
	}

	public static class Record {
		public String user, categorie;
		public int likes;
		public long time;
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final List<Vote> votes = new ArrayList<>();
	/** Votes on the question of the week, "10" Oui or "0" Non, by pseudo. */
	public final List<String[]> questionVotes = new ArrayList<>();
	public final Map<String, Record> records = new LinkedHashMap<>();
	/** Likes on records, as {pseudo, file}. */
	public final List<String[]> recordLikes = new ArrayList<>();
	public final String question;
	public final File folder;

	public PhpWebService(String question, File folder) {
		this.question = question;
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		File folder = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("soutek").toFile();
		new PhpWebService(args[1], folder).start(Integer.parseInt(args[0]));
		System.out.println("PHP web service stand-in on http://localhost:" + args[0] + ", records in " + folder);
	}

	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/php/webservice/", this);
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/php/webservice/".length());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String reply;
		synchronized (this) {
			if (name.equals("sendAudioRecords.php")) {
				Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
				Files.write(new File(folder, query.get("filename") + ".mp4").toPath(), body);
				reply = "[]";
			} else {
				reply = answer(name, form(new String(body, StandardCharsets.ISO_8859_1)));
			}
		}
		byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=iso-8859-1");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	String answer(String name, Map<String, String> p) {
		long now = System.currentTimeMillis();
		switch (name) {
		case "saveUser.php": {
			User u = new User();
			u.password = p.get("password");
			u.date = p.get("date");
			u.gender = p.get("gender");
			u.region = p.get("region");
			u.registration = time(now);
			users.put(p.get("userName"), u);
			return "[]";
		}
		case "checkPseudo.php":
			return "[{\"nbrOfLine\":" + (users.containsKey(p.get("userName")) ? 1 : 0) + "}]";
		case "checkUser.php": {
			User u = users.get(p.get("userName"));
			if (u == null || !u.password.equals(p.get("pwd"))) {
				return "[{\"nbrOfLine\":0}]";
			}
			String reply = "[{\"nbrOfLine\":1," + field("savedPseudo", p.get("userName")) + ","
					+ field("savedMDP", u.password) + "," + field("savedNaissance", u.date) + ","
					+ field("savedGenre", u.gender) + "," + field("savedGouver", u.region) + ","
					+ field("savedRegistr", u.registration) + "," + field("savedConnect", u.lastConnection) + "}]";
			u.lastConnection = time(now);
			return reply;
		}
		case "gcm_files/register.php": {
			User u = users.get(p.get("pseudo"));
			if (u != null) {
				u.regId = p.get("regId");
			}
			return "[]";
		}
		case "saveVote.php": {
			Vote v = new Vote();
			v.user = p.get("user");
			v.val = p.get("val");
			v.idC = Integer.parseInt(p.get("idC"));
			v.time = now;
			votes.add(v);
			return "[]";
		}
		case "getNote.php": {
			StringBuilder out = new StringBuilder();
			for (int idC = 1; idC <= 5; idC++) {
				double sum = 0;
				int count = 0;
				for (Vote v : votes) {
					if (v.idC == idC) {
						sum += Double.parseDouble(v.val);
						count++;
					}
				}
				if (count > 0) {
					out.append(out.length() == 0 ? "" : ",").append("{\"column_id\":").append(idC)
							.append(",\"note\":").append(sum / count).append("}");
				}
			}
			return "[" + out + "]";
		}
		case "checkBlockUserVoteAll.php": {
			StringBuilder out = new StringBuilder();
			for (int idC = 1; idC <= 5; idC++) {
				Vote last = lastVote(p.get("userName"), idC);
				if (last != null) {
					out.append(out.length() == 0 ? "" : ",").append("{\"column_id\":").append(idC)
							.append(",\"isBlocked\":").append(now - last.time < BLOCK_MILLIS ? 1 : 0).append("}");
				}
			}
			return "[" + out + "]";
		}
		case "getTimeOfVote.php": {
			Vote last = lastVote(p.get("userName"), Integer.parseInt(p.get("id_col")));
			return "[{" + field("currentTime", time(now)) + "," + field("lastTime", last == null ? "" : time(last.time)) + "}]";
		}
		case "getQuestion.php":
			return "[{" + field("name", question) + "}]";
		case "saveVote_qutestion.php":
			questionVotes.add(new String[] { p.get("user"), p.get("val") });
			return "[]";
		case "checkQuestionVote.php": {
			int count = 0;
			for (String[] vote : questionVotes) {
				count += vote[0].equals(p.get("userName")) ? 1 : 0;
			}
			return "[{\"nbrOfLine\":" + count + "}]";
		}
		case "getNoteQuestion.php": {
			int oui = 0;
			for (String[] vote : questionVotes) {
				oui += vote[1].equals("10") ? 1 : 0;
			}
			return "[{\"note_quest\":" + (questionVotes.isEmpty() ? 0 : 100.0 * oui / questionVotes.size()) + "}]";
		}
		case "saveRecord.php": {
			Record r = new Record();
			r.user = p.get("userName");
			r.categorie = p.get("categorie");
			r.time = now;
			records.put(p.get("filename"), r);
			return "[]";
		}
		case "getListRecords.php": {
			StringBuilder out = new StringBuilder();
			for (Map.Entry<String, Record> r : records.entrySet()) {
				out.append(out.length() == 0 ? "" : ",").append("{").append(field("file", r.getKey()))
						.append(",\"likes\":").append(r.getValue().likes).append("}");
			}
			return "[" + out + "]";
		}
		case "checkRecordVote.php": {
			int count = 0;
			for (String[] like : recordLikes) {
				count += like[0].equals(p.get("userName")) && like[1].equals(p.get("filename")) ? 1 : 0;
			}
			return "[{\"nbrOfLine\":" + count + "}]";
		}
		case "saveRecordVotes.php":
			recordLikes.add(new String[] { p.get("userName"), p.get("filename") });
			return "[]";
		case "updateRecordVote.php": {
			Record r = records.get(recordOf(p.get("idRec")));
			if (r != null) {
				r.likes++;
			}
			return "[]";
		}
		case "getNbrRecordVotes.php": {
			Record r = records.get(recordOf(p.get("idRec")));
			return "[{\"note_record\":" + (r == null ? 0 : r.likes) + "}]";
		}
		case "checkBlocRecord.php": {
			long last = -1;
			for (Record r : records.values()) {
				if (r.user.equals(p.get("userName"))) {
					last = Math.max(last, r.time);
				}
			}
			return "[{\"isBlocked\":" + (last >= 0 && now - last < BLOCK_MILLIS ? 1 : 0) + "}]";
		}
		default:
			return null;
		}
	}

	Vote lastVote(String user, int idC) {
		Vote last = null;
		for (Vote v : votes) {
			if (v.user.equals(user) && v.idC == idC) {
				last = v;
			}
		}
		return last;
	}

	/** The record's file in an audio link ".../soutek/FILE.mp4". */
	static String recordOf(String link) {
		String file = link.substring(link.lastIndexOf('/') + 1);
		return file.endsWith(".mp4") ? file.substring(0, file.length() - 4) : file;
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String field(String name, String value) {
		StringBuilder out = new StringBuilder("\"" + name + "\":\"");
		for (char c : String.valueOf(value).toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < ' ' || c > 0xff) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.ISO_8859_1),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		return values;
	}
}
