/*
 * An operator as the server lists it: the id goes into requests and the name is shown.
 */
package com.elvalio.itelmobiledialer.topup;

final class Operator
{
  final String id;
  final String name;

  Operator(String id, String name)
  {
    this.id = id;
    this.name = name;
  }

  final String getId()
  {
    return id;
  }

  final String getName()
  {
    return name;
  }
}
