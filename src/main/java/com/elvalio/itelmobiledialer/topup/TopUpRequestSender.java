/*
 * Builds each request as one '|'-separated line and queues it on a single writer thread. Requests
 * therefore leave in call order and never block the caller, even from the UI thread. A failed
 * write is ignored.
 */
package com.elvalio.itelmobiledialer.topup;

import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the requests, one line each, in order on one thread: some are sent from the UI thread.
 */
final class TopUpRequestSender
{
  static final ExecutorService writer = Executors.newSingleThreadExecutor();

  static void sendLoginRequest(Socket connection, String userName)
  {
    send(connection, "LOGIN|" + userName);
  }

  static void sendOperatorListRequest(Socket connection, String country)
  {
    send(connection, "OPERATORS|" + country);
  }

  static void sendAmountRequest(Socket connection, String operatorId, String service, String mobileNumber, String userName)
  {
    send(connection, "AMOUNT|" + operatorId + "|" + service + "|" + mobileNumber + "|" + userName);
  }

  static void sendTopUpRequest(Socket connection, String operatorId, String mobileNumber, String amount, String userName, String auth)
  {
    send(connection, "TOPUP|" + operatorId + "|" + mobileNumber + "|" + amount + "|" + userName + "|" + md5(auth));
  }

  static void sendLogStatusRequest(Socket connection, long[] logIds, String userName)
  {
    StringBuilder line = new StringBuilder("LOGSTATUS|" + userName);
    // Ids 7 and 9 give the line "LOGSTATUS|user|7|9". An empty array sends only the user name.
    for (long id : logIds)
      line.append("|").append(id);
    send(connection, line.toString());
  }

  static String md5(String text)
  {
    try
    {
      // Signum 1 makes the digest a positive number, and %032x pads it with leading zeros to the
      // full 32 hex digits.
      return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
    catch (NoSuchAlgorithmException | IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static void send(final Socket connection, final String line)
  {
    writer.execute(new Runnable()
    {
      public void run()
      {
        try
        {
          // The newline ends the request line, and the bytes are UTF-8 like the reader's.
          connection.getOutputStream().write((line + "\n").getBytes("UTF-8"));
        }
        catch (IOException e)
        {
        }
      }
    });
  }
}
