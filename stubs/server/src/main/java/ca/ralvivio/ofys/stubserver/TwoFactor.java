/*
 * Stand-in for the sign-in service behind the clinic's records server (not part of this program):
 * the users' two-factor set-up (UserAccessor configureTwoFactor, saveTwoFactorConfig,
 * saveTwoFactorConfigEmail, sendTwoFactorCodeToEmail, deleteTwoFactor, suspendTwoFactor,
 * restoreTwoFactorAuth; LoginAccessor sendTwoFactorCodeToEmail and saveTwoFactorConfigEmail, the
 * set-up that login asks for where the client enforces two-factor) and the code that login then
 * asks for. No mail leaves this machine: a code "sent by e-mail" is written to this server's log. A set-up by authenticator application checks
 * the time-based code (RFC 6238, HMAC-SHA1, 30 s, 6 digits) of the secret given. A user's set-up
 * is kept in memory; a user changes their own, a user manager anyone's of the client.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.service.LoginService;

final class TwoFactor implements Part
{
	/** A user's set-up: by e-mail (email) or by application (secret); suspended on a date. */
	private static final class Config
	{
		String email;
		String secret;
		String suspendedOn;
	}

	/** A code sent and not used yet: to which address, for which user. */
	private static final class Sent
	{
		final int code;
		final String email;

		Sent(final int code, final String email)
		{
			this.code = code;
			this.email = email;
		}
	}

	private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
	private final List<Records.SeedUser> users;
	private final SecureRandom random = new SecureRandom();
	/** Per user id. */
	private final Map<Integer, Config> configs = new ConcurrentHashMap<>();
	private final Map<Integer, Sent> sent = new ConcurrentHashMap<>();
	private final Map<Integer, String> secrets = new ConcurrentHashMap<>();

	TwoFactor(final List<Records.SeedUser> users)
	{
		this.users = users;
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		if (!endpoint.startsWith("UserAccessor/") || !endpoint.contains("TwoFactor"))
		{
			return null;
		}
		if (endpoint.equals("UserAccessor/configureTwoFactor"))
		{
			// A new secret for the caller's authenticator application, kept until saveTwoFactorConfig.
			final StringBuilder secret = new StringBuilder();
			for (int i = 0; i < 32; i++)
			{
				secret.append(BASE32.charAt(random.nextInt(32)));
			}
			secrets.put(session.getUser().getId(), secret.toString());
			return ok(secret.toString());
		}
		final Integer userId = Records.integer(body, "userId");
		final Records.SeedUser user = users.stream().filter(u -> userId != null && u.id == userId && u.client.equals(session.getClient().getClientCode())).findFirst().orElse(null);
		if (user == null || user.id != session.getUser().getId() && !session.getUser().hasOneOfRoles(XUserRole.USER_MANAGEMENT))
		{
			return error("Vous n'avez pas les droits nécessaires pour modifier la configuration 2FA pour l'utilisateur");
		}
		final Config config = configs.get(user.id);
		switch (endpoint)
		{
			case "UserAccessor/sendTwoFactorCodeToEmail":
			case "UserAccessor/saveTwoFactorConfigEmail":
				return byEmail(endpoint, user, body);
			case "UserAccessor/saveTwoFactorConfig":
				final String secret = Records.string(body, "secret");
				final Integer appCode = Records.integer(body, "code");
				if (secret == null || !secret.equals(secrets.get(session.getUser().getId())) || appCode == null || !totpMatches(secret, appCode))
				{
					return error(LoginService.newTWO_FACTOR_CODE_INVALID());
				}
				secrets.remove(session.getUser().getId());
				final Config byApp = new Config();
				byApp.secret = secret;
				configs.put(user.id, byApp);
				return valid(null);
			case "UserAccessor/deleteTwoFactor":
				configs.remove(user.id);
				return ok(null);
			case "UserAccessor/suspendTwoFactor":
			case "UserAccessor/restoreTwoFactorAuth":
				if (config == null)
				{
					return error(LoginService.newTWO_FACTOR_NOT_CONFIGURED());
				}
				config.suspendedOn = endpoint.endsWith("suspendTwoFactor") ? LocalDate.now().toString() : null;
				final MultiStatus status = new MultiStatus();
				if (config.suspendedOn != null)
				{
					status.add(LoginService.newTWO_FACTOR_SUSPENDED_RESPONSE(config.suspendedOn));
				}
				return new ReturnObject(status);
			default:
				return null;
		}
	}

	/** A set-up by e-mail: a code sent to the address given, then the address kept when the code comes back. */
	private ReturnObject byEmail(final String endpoint, final Records.SeedUser user, final JsonObject body)
	{
		if (endpoint.endsWith("/sendTwoFactorCodeToEmail"))
		{
			final String email = Records.string(body, "email");
			if (email == null || !email.contains("@"))
			{
				return error("Courriel invalide");
			}
			send(user, email);
			return ok(null);
		}
		final Sent s = sent.get(user.id);
		final Integer code = Records.integer(body, "code");
		if (s == null || code == null || s.code != code || !s.email.equalsIgnoreCase(String.valueOf(Records.string(body, "email"))))
		{
			return error(LoginService.newTWO_FACTOR_CODE_INVALID());
		}
		sent.remove(user.id);
		final Config byEmail = new Config();
		byEmail.email = s.email;
		configs.put(user.id, byEmail);
		return valid(byEmail.email);
	}

	/** The set-up that login asks for (LoginAccessor, before any session): only for a user who has none. */
	ReturnObject setUpAtLogin(final String endpoint, final Records.SeedUser user, final JsonObject body)
	{
		return configs.containsKey(user.id) ? error("L'authentification à deux facteurs est déjà configurée pour cet utilisateur") : byEmail(endpoint, user, body);
	}

	/**
	 * Login's second step for a user whose set-up is in force: null when the code is right, else
	 * TWO_FACTOR_INVALID (with no code, a code is first sent to the user's address). Where the client
	 * enforces two-factor, a user without a set-up gets TWO_FACTOR_UNCONFIGURED and no session.
	 */
	ReturnObject logIn(final Records.SeedUser user, final Integer code, final boolean enforced)
	{
		final Config config = configs.get(user.id);
		if (config == null && enforced)
		{
			return error(LoginService.newTWO_FACTOR_NOT_CONFIGURED());
		}
		if (config == null || config.suspendedOn != null)
		{
			return null;
		}
		if (config.secret != null)
		{
			return code != null && totpMatches(config.secret, code) ? null : error(LoginService.newTWO_FACTOR_CODE_INVALID());
		}
		final Sent s = sent.get(user.id);
		if (code != null && s != null && s.code == code && s.email.equals(config.email))
		{
			sent.remove(user.id);
			return null;
		}
		if (code == null)
		{
			send(user, config.email);
		}
		return error(LoginService.newTWO_FACTOR_CODE_INVALID());
	}

	/** The state of the user's set-up on the user the session carries. */
	void fill(final XUser x)
	{
		final Config config = configs.get(x.getId());
		x.twoFactorConfigured = config != null;
		x.twoFactorActive = config != null && config.suspendedOn == null;
		x.twoFactorSuspended = config != null && config.suspendedOn != null;
		x.twoFactorEmail = config == null ? null : config.email;
	}

	/** "Sends" a new code: this server's log stands for the mail. */
	private void send(final Records.SeedUser user, final String email)
	{
		final Sent s = new Sent(100000 + random.nextInt(900000), email);
		sent.put(user.id, s);
		System.out.println("TwoFactor: code " + s.code + " sent by e-mail to " + email + " for user " + user.name + " (" + user.client + ")");
	}

	private static ReturnObject valid(final String email)
	{
		final MultiStatus status = new MultiStatus();
		status.add(LoginService.newTWO_FACTOR_CODE_VALID_RESPONSE(email));
		return new ReturnObject(status);
	}

	/** The code of the step now, or the one before or after (clock drift). */
	private static boolean totpMatches(final String secret, final int code)
	{
		final long step = System.currentTimeMillis() / 30000;
		for (long s = step - 1; s <= step + 1; s++)
		{
			if (totp(secret, s) == code)
			{
				return true;
			}
		}
		return false;
	}

	static int totp(final String secret, final long step)
	{
		try
		{
			final byte[] key = new byte[secret.length() * 5 / 8];
			long buffer = 0;
			int bits = 0;
			int n = 0;
			for (final char c : secret.toCharArray())
			{
				buffer = buffer << 5 | BASE32.indexOf(c);
				bits += 5;
				if (bits >= 8)
				{
					key[n++] = (byte) (buffer >> (bits - 8));
					bits -= 8;
				}
			}
			final Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			final byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
			final int o = h[h.length - 1] & 0xf;
			return ((h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff)) % 1000000;
		}
		catch (final GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
