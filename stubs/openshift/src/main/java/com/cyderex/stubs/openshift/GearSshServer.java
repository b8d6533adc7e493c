/*
 * Stand-in of the SSH access to OpenShift v2 application gears (part of the OpenShift server stand-in, see
 * OpenShiftStub): public-key login as the application uuid, the command rhc-list-ports and local port forwarding.
 */
package com.cyderex.stubs.openshift;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/** The SSH server of the gears: one login per application, named by its uuid. */
final class GearSshServer {

	private final OpenShiftStub stub;

	GearSshServer(OpenShiftStub stub) {
		this.stub = stub;
	}

	void start(int port, Path authorizedKey, Path hostKey) throws IOException {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("localhost");
		server.setPort(port);
		SimpleGeneratorHostKeyProvider hostKeys = new SimpleGeneratorHostKeyProvider(hostKey);
		hostKeys.setAlgorithm("RSA");
		server.setKeyPairProvider(hostKeys);
		// JSch 0.1.51 (the client's) speaks neither curve25519 nor rsa-sha2: offer the older key exchanges and
		// the ssh-rsa signature besides the current ones
		server.setKeyExchangeFactories(
				List.of(BuiltinDHFactories.curve25519, BuiltinDHFactories.dhgex256, BuiltinDHFactories.dhg14_256,
						BuiltinDHFactories.dhgex, BuiltinDHFactories.dhg14).stream().map(ServerBuilder.DH2KEX).toList());
		server.setSignatureFactories(List.of(BuiltinSignatures.rsaSHA512, BuiltinSignatures.rsaSHA256,
				BuiltinSignatures.rsa));
		AuthorizedKeysAuthenticator keys = new AuthorizedKeysAuthenticator(authorizedKey);
		server.setPublickeyAuthenticator((user, key, session) -> stub.applicationByUuid(user) != null
				&& keys.authenticate(user, key, session));
		server.setPasswordAuthenticator(null);
		server.setKeyboardInteractiveAuthenticator(null);
		server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
		server.setCommandFactory((channel, command) -> new GearCommand(command));
		server.start();
	}

	/** A command run on a gear: only rhc-list-ports is known. */
	private final class GearCommand implements Command {

		private final String command;
		private OutputStream out;
		private OutputStream err;
		private ExitCallback exit;

		GearCommand(String command) {
			this.command = command.trim();
		}

		@Override
		public void start(ChannelSession channel, Environment env) {
			JsonObject app = stub.applicationByUuid(channel.getSession().getUsername());
			new Thread(() -> run(app), "gear command").start();
		}

		private void run(JsonObject app) {
			int code = 0;
			try {
				// the client attaches its stderr reader only after the exec request: what comes before is lost
				Thread.sleep(100);
				StringBuilder text = new StringBuilder();
				if (!"rhc-list-ports".equals(command)) {
					text.append(command).append(": command not found\n");
					code = 127;
				} else {
					synchronized (stub) {
						boolean started = !app.has("state") || "started".equals(app.get("state").getAsString());
						if (started && app.has("ports")) {
							for (JsonElement line : app.getAsJsonArray("ports")) {
								text.append(line.getAsString()).append('\n');
							}
						}
					}
				}
				err.write(text.toString().getBytes(StandardCharsets.UTF_8));
				err.flush();
				out.flush();
			} catch (IOException | InterruptedException e) {
				code = 1;
			}
			exit.onExit(code);
		}

		@Override
		public void destroy(ChannelSession channel) {
			// nothing held
		}

		@Override
		public void setInputStream(java.io.InputStream in) {
			// reads no input
		}

		@Override
		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		@Override
		public void setErrorStream(OutputStream err) {
			this.err = err;
		}

		@Override
		public void setExitCallback(ExitCallback callback) {
			this.exit = callback;
		}
	}
}
