// Stand-in for the report server, the CGI that CGIHandler fetches page scripts from. It is not
// that server: it only serves the files of one folder, so that CGIHandler can be tried and tested
// here. Start: java stubs/ReportServer.java PORT FOLDER (listens on 127.0.0.1 only).
// A request without params answers the file's bytes (404 when there is none). A request with form
// params (POST body or query) answers the file's text, kept as UTF-8 in FOLDER, with each #name#
// replaced by the decoded value sent under name, encoded in EUC_KR.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ReportServer
{
	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.out.println("Usage : java stubs/ReportServer.java PORT FOLDER");
			System.exit(-1);
		}

		Path folder = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		System.out.println("ReportServer : serving " + folder + " on 127.0.0.1:" + args[0]);
	}

	private static void answer(HttpExchange exchange, Path folder) throws IOException
	{
		try (exchange)
		{
			String params = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			if (params.isEmpty() && exchange.getRequestURI().getRawQuery() != null)
				params = exchange.getRequestURI().getRawQuery();

			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			byte[] body;
			int status = 200;
			if (!Files.isRegularFile(file))
			{
				status = 404;
				body = "not found".getBytes(StandardCharsets.ISO_8859_1);
			}
			else if (params.isEmpty())
			{
				body = Files.readAllBytes(file);
			}
			else
			{
				String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
				for (String pair : params.split("&"))
				{
					int eq = pair.indexOf('=');
					if (eq > 0)
						text = text.replace("#" + URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8) + "#",
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
				body = text.getBytes("EUC_KR");
			}

			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
	}
}
