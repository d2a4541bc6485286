/*
 * Functional interface that supplies an IConnectionInfo on demand, usable as a lambda.
 */
package ca.ralvivio.ofys.data.dataaccess;

public @FunctionalInterface interface IConnectionInfoProvider {
  IConnectionInfo get();
}
