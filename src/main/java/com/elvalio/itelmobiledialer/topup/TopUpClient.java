/*
 * Holds the single shared connection to the top-up server and the last parsed reply of each kind.
 * connect opens a socket to the host and port stored by start, and reads its lines on a new
 * thread. onReply stores each parsed reply in a field and then broadcasts the matching action, so
 * receivers read the field only after that broadcast. Requests are written separately, by
 * TopUpRequestSender through getConnection. start must run before the first connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.MessageDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one connection to the top-up server: lines of '|'-separated fields. Each reply is kept and
 * announced by the local broadcast "com.elvalio.itelmobiledialer.topup.<NAME>".
 */
public class TopUpClient
{
  static String userName;
  static String password;
  static String host;
  static int port;
  static ProgressDialog progressDialog;
  static TopUpClient instance;

  final Context context;
  Socket socket;
  ItemList countryList;
  ItemList operatorList;
  Response amountResponse;
  Response topUpResponse;

  TopUpClient(Context context)
  {
    this.context = context;
  }

  public static void start(String userName, String password, String host, int port)
  {
    TopUpClient.userName = userName;
    TopUpClient.password = password;
    TopUpClient.host = host;
    TopUpClient.port = port;
  }

  static synchronized TopUpClient getInstance(Context context)
  {
    // The singleton keeps the application context rather than the calling activity, so it does not
    // hold on to a finished screen.
    if (instance == null)
      instance = new TopUpClient(context.getApplicationContext());
    return instance;
  }

  final synchronized void connect()
  {
    try
    {
      // A reconnect closes the previous socket first. Its reader thread then ends on the resulting
      // IOException.
      if (socket != null)
        socket.close();
      // The reader captures this socket in a local variable, so it only ever closes its own socket
      // even after the field is replaced.
      final Socket connection = socket = new Socket(host, port);
      new Thread()
      {
        public void run()
        {
          try
          {
            try
            {
              BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
              for (String line; (line = in.readLine()) != null; )
                onReply(line);
            }
            finally
            {
              // A lost connection reads as not connected, so the next task connects again.
              connection.close();
            }
          }
          catch (IOException e)
          {
          }
        }
      }.start();
    }
    catch (IOException e)
    {
      // A failed connect leaves socket null, so isConnected reports false to the callers' second
      // check.
      socket = null;
    }
  }

  final synchronized boolean isConnected()
  {
    return (socket != null) && (!socket.isClosed());
  }

  final synchronized Socket getConnection()
  {
    return socket;
  }

  final void onReply(String line)
  {
    // The -1 limit keeps trailing empty fields, so "AMOUNT|0||" still yields four fields and
    // fields[3] is "".
    String[] fields = line.split("\\|", -1);
    String name = fields[0];
    if (name.equals("COUNTRIES"))
    {
      countryList = new ItemList(fields[1], Arrays.asList(fields).subList(2, fields.length), null);
      name = "TOP_UP_COUNTRY_LIST";
    }
    else if (name.equals("OPERATORS"))
    {
      List operators = new ArrayList();
      for (int i = 2; i < fields.length; i++)
        operators.add(new Operator(fields[i].substring(0, fields[i].indexOf(':')), fields[i].substring(fields[i].indexOf(':') + 1)));
      operatorList = new ItemList(null, operators, Arrays.asList(fields[1].split(",")));
      name = "TOP_UP_OPERATOR_LIST";
    }
    else if (name.equals("AMOUNT"))
    {
      // The amount reply carries status, amount and message. The top-up reply adds the server's id
      // as a fifth field.
      amountResponse = new Response(fields[1], fields[2], fields[3], null);
      name = "TOP_UP_AMOUNT";
    }
    else if (name.equals("TOPUP"))
    {
      topUpResponse = new Response(fields[1], fields[2], fields[3], fields[4]);
      name = "TOP_UP_RESULT";
    }
    else if (name.equals("LOGSTATUS"))
    {
      for (int i = 1; i < fields.length; i++)
        MessageDatabase.getInstance(context).updateTopUpStatus(Long.parseLong(fields[i].substring(0, fields[i].indexOf(':'))), Integer.parseInt(fields[i].substring(fields[i].indexOf(':') + 1)));
      name = "TOP_UP_LOG_STATUS";
    }
    // An unmatched name is broadcast as it stands, so a "LOGIN_FAILED" line becomes the action
    // "com.elvalio.itelmobiledialer.topup.LOGIN_FAILED".
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.topup." + name));
  }

  /**
   * The countries with the session's nonce, or a country's operators with its services (amounts).
   */
  static final class ItemList
  {
    final String nonce;
    final List items;
    final List services;

    ItemList(String nonce, List items, List services)
    {
      this.nonce = nonce;
      this.items = items;
      this.services = services;
    }
  }

  /**
   * The answer to an amount or top-up request: status "0" is accepted; id is the server's top-up id.
   */
  static final class Response
  {
    final String statusCode;
    final String amount;
    final String message;
    final String id;

    Response(String statusCode, String amount, String message, String id)
    {
      this.statusCode = statusCode;
      this.amount = amount;
      this.message = message;
      this.id = id;
    }
  }
}
