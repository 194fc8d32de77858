package app.core;

import java.io.IOException;
import java.io.Serializable;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import factory.ObjectFactory;
import supplier.InstanceSupplier;

public final class SslServerSocketCreator implements ObjectFactory, InstanceSupplier {
    // Holds an SSLServerSocketFactory
    public Object socketFactory;
    // Holds a String[] of protocols, or null for the factory's default ones
    public Serializable enabledProtocols;

    @Override
    public final Object create() throws IOException {
        SSLServerSocket serverSocket = (SSLServerSocket) ((SSLServerSocketFactory) this.socketFactory).createServerSocket();
        // A null array keeps the factory's default protocols, not every one the socket supports.
        String[] protocols = (String[]) this.enabledProtocols;
        if (protocols != null) {
            serverSocket.setEnabledProtocols(protocols);
        } else {
            serverSocket.setEnabledProtocols(serverSocket.getEnabledProtocols());
        }
        serverSocket.setUseClientMode(false);
        // Server mode is set first, then both client-auth flags are cleared, so no client
        // certificate is requested.
        serverSocket.setWantClientAuth(false);
        serverSocket.setNeedClientAuth(false);
        return serverSocket;
    }
}
