// Stands in for the operator's mobile top-up server: line-based text over TCP, fields separated by '|'.
package com.elvalio.stubs;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** A top-up is pending (2) until its status is asked; by then it is delivered (1). 0 is failed. */
public class TopUpServer extends LineServer {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, String> nonces = new HashMap<>();
    private final Map<String, String[]> countries = new LinkedHashMap<>(); // name -> prefix, amounts
    private final Map<String, String[]> operators = new LinkedHashMap<>(); // id -> country, name
    private final Map<Long, Integer> topUpStatus = new HashMap<>();
    private long nextId = 1;

    public TopUpServer() throws IOException {
    }

    public synchronized void addUser(String user, String password, int balance) {
        passwords.put(user, password);
        balances.put(user, balance);
    }

    public synchronized void addCountry(String name, String prefix, String amounts) {
        countries.put(name, new String[] { prefix, amounts });
    }

    public synchronized void addOperator(String id, String country, String name) {
        operators.put(id, new String[] { country, name });
    }

    public synchronized int getBalance(String user) {
        return balances.get(user);
    }

    @Override
    String answer(String line) {
        return answer(line.split("\\|", -1));
    }

    private synchronized String answer(String[] f) {
        switch (f[0]) {
        case "LOGIN": {
            if (!passwords.containsKey(f[1])) {
                return "LOGIN_FAILED";
            }
            nonces.put(f[1], UUID.randomUUID().toString());
            return "COUNTRIES|" + nonces.get(f[1]) + "|" + String.join("|", countries.keySet());
        }
        case "OPERATORS": {
            StringBuilder reply = new StringBuilder("OPERATORS|" + countries.get(f[1])[1]);
            for (Map.Entry<String, String[]> operator : operators.entrySet()) {
                if (operator.getValue()[0].equals(f[1])) {
                    reply.append('|').append(operator.getKey()).append(':').append(operator.getValue()[1]);
                }
            }
            return reply.toString();
        }
        case "AMOUNT": { // operator, amount, number, user
            String country = operators.get(f[1])[0];
            if (!f[3].startsWith(countries.get(country)[0])) {
                return "AMOUNT|1||" + f[3] + " is not a number in " + country;
            }
            if (Integer.parseInt(f[2]) > balances.get(f[4])) {
                return "AMOUNT|2||Insufficient balance: " + balances.get(f[4]);
            }
            return "AMOUNT|0|" + f[2] + "|OK";
        }
        case "TOPUP": { // operator, number, amount, user, MD5(nonce + user + password)
            long id = nextId++;
            topUpStatus.put(id, 0);
            if (!f[5].equals(md5(nonces.get(f[4]) + f[4] + passwords.get(f[4])))) {
                return "TOPUP|1|" + f[3] + "|Authentication failed|" + id;
            }
            balances.put(f[4], balances.get(f[4]) - Integer.parseInt(f[3]));
            topUpStatus.put(id, 2);
            return "TOPUP|0|" + f[3] + "|Top-up of " + f[3] + " to " + f[2] + " is being processed|" + id;
        }
        case "LOGSTATUS": { // user, ids
            StringBuilder reply = new StringBuilder("LOGSTATUS");
            for (int i = 2; i < f.length; i++) {
                long id = Long.parseLong(f[i]);
                if (topUpStatus.get(id) == 2) {
                    topUpStatus.put(id, 1);
                }
                reply.append('|').append(id).append(':').append(topUpStatus.get(id));
            }
            return reply.toString();
        }
        default:
            return "ERROR";
        }
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
