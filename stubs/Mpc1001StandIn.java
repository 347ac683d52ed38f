// A stand-in for the MPC1001 device, which can't be had here: a small SCPI server on loopback
// that keeps channel 1's limit, current and output and an error queue, so that the app has
// something to connect to. It is not the device and knows only the lines that the app sends.
// Run: java stubs/Mpc1001StandIn.java PORT   (PORT 0 takes a free port; the first line printed
// names the port it listens on)

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Mpc1001StandIn {
    private static final Pattern SET = Pattern.compile("(LIMIT|CURR|OUTP) CH1, ?(\\S+)");
    private static final Pattern GET = Pattern.compile("(LIMIT|CURR|OUTP)\\? CH1");

    private String limit = "0";
    private String current = "0";
    private boolean output = false;
    private final ArrayDeque<String> errors = new ArrayDeque<>();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("MPC1001 stand-in listening on 127.0.0.1:" + server.getLocalPort());
        Mpc1001StandIn device = new Mpc1001StandIn();
        while (true) {
            Socket client = server.accept();
            new Thread(() -> device.serve(client)).start();
        }
    }

    private void serve(Socket client) {
        try (client;
             BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                String reply = answer(line.trim());
                if (reply != null) {
                    out.print(reply + "\n");
                    out.flush();
                }
            }
        } catch (IOException e) {
            System.out.println("Connection ended: " + e.getMessage());
        }
    }

    /** Carries out one line; returns the reply of a query, or null. */
    synchronized String answer(String line) {
        String upper = line.toUpperCase(Locale.ROOT);
        Matcher set = SET.matcher(upper);
        Matcher get = GET.matcher(upper);
        switch (upper) {
            case "":
                return null;
            case "*IDN?":
                return "MPC1001 stand-in,stubs/Mpc1001StandIn.java,0,1.0";
            case "*RST":
                limit = "0";
                current = "0";
                output = false;
                return null;
            case "*CLS":
                errors.clear();
                return null;
            case "SYSTEM:ERROR?":
                return errors.isEmpty() ? "0,\"No error\"" : errors.removeFirst();
            case "TEMP?":
                // Ambient 25 degrees, warming with the current while the output is on.
                return String.format(Locale.ROOT, "%.1f", 25.0 + (output ? 2.0 * Double.parseDouble(current) : 0.0));
            default:
                break;
        }
        if (get.matches()) {
            switch (get.group(1)) {
                case "LIMIT": return limit;
                case "CURR": return current;
                default: return output ? "ON" : "OFF";
            }
        }
        if (set.matches()) {
            String value = set.group(2);
            if (set.group(1).equals("OUTP") && (value.equals("ON") || value.equals("OFF"))) {
                output = value.equals("ON");
                return null;
            }
            if (!set.group(1).equals("OUTP") && value.matches("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)")) {
                if (set.group(1).equals("LIMIT")) {
                    limit = value;
                } else {
                    current = value;
                }
                return null;
            }
            errors.addLast("-224,\"Illegal parameter value\"");
            return null;
        }
        errors.addLast("-113,\"Undefined header\"");
        return null;
    }
}
