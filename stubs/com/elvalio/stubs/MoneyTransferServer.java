// Stands in for the operator's money-transfer server: line-based text over TCP, fields separated by tabs.
package com.elvalio.stubs;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** While holdTransfers is set, transfers get no answer, as when the operator is slow to confirm. */
public class MoneyTransferServer extends LineServer {
    public volatile boolean holdTransfers;
    private final String currency;
    private final double smsCost;
    private final Map<String, String[]> countries = new LinkedHashMap<>(); // code -> name, fee percent
    private double balance;
    private int transactions;

    public MoneyTransferServer(String currency, double balance, double smsCost) throws IOException {
        this.currency = currency;
        this.balance = balance;
        this.smsCost = smsCost;
    }

    public synchronized void addCountry(String code, String name, double feePercent) {
        countries.put(code, new String[] {name, String.valueOf(feePercent)});
    }

    public synchronized double getBalance() {
        return balance;
    }

    @Override
    String answer(String line) {
        return answer(line.split("\t", -1));
    }

    private synchronized String answer(String[] request) {
        if (request[0].equals("COUNTRIES")) {
            StringBuilder answer = new StringBuilder("OK\t" + currency);
            for (Map.Entry<String, String[]> country : countries.entrySet()) {
                answer.append('\t').append(country.getKey()).append('\t').append(country.getValue()[0]);
            }
            return answer.toString();
        }
        String[] country = countries.get(request[1]);
        double amount;
        try {
            amount = Double.parseDouble(request[5]);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return "ERROR\tInvalid amount";
        }
        double sms = request[6].isEmpty() ? 0 : smsCost;
        double total = amount + amount * Double.parseDouble(country[1]) / 100 + sms;
        if (request[0].equals("SUMMARY")) {
            return String.format(Locale.US, "OK\t%.2f\t%.2f\tSend %s %s to %s account %s in %s (%s)?", total, sms,
                    request[5], currency, request[3], request[4], country[0], request[2]);
        }
        if (holdTransfers) {
            return null;
        }
        if (total > balance) {
            return "ERROR\tInsufficient balance";
        }
        balance -= total;
        return String.format(Locale.US, "OK\tTransaction %d done, balance %.2f %s", ++transactions, balance, currency);
    }
}
