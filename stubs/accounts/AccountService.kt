// Stand-in for the account sign-in service, which can't be had: no server and no password.
// A sign-in completes at once for the local user (<user.name>@localhost). An IDE token is accepted when it has the
// form <header>.<payload>.<signature> whose payload is the base64url-encoded e-mail address of the account to sign in;
// any other token is refused. An organisation's sign-in completes at once under the organisation's name.
// Signed-in accounts are kept in <data dir>/accounts.properties.
package stubs.accounts

import com.jetbrains.toolbox.loadProperties
import com.jetbrains.toolbox.store
import java.nio.file.Path
import java.util.Base64

class AccountService(dataDir: Path) {
    private val file = dataDir.resolve("accounts.properties")

    /** E-mail addresses of the signed-in accounts. */
    fun accounts(): List<String> = loadProperties(file).stringPropertyNames().filter { it.startsWith(ACCOUNT) }.map { it.removePrefix(ACCOUNT) }.sorted()

    /** Signs [email] in; returns it, the account's id. */
    fun signIn(email: String = System.getProperty("user.name") + "@localhost"): String {
        update { setProperty(ACCOUNT + email, "") }
        return email
    }

    fun signOut(email: String) = update { remove(ACCOUNT + email) }

    /** The e-mail address a token signs in, or null for a malformed token. */
    fun emailOf(token: String): String? {
        val parts = token.trim().split('.')
        if (parts.size != 3 || parts.any { it.isEmpty() }) return null
        val email = runCatching { String(Base64.getUrlDecoder().decode(parts[1])) }.getOrNull() ?: return null
        return email.takeIf { Regex("[^@\\s]+@[^@\\s]+").matches(it) }
    }

    fun organization(): String? = loadProperties(file).getProperty(ORGANIZATION)

    fun signInOrganization(name: String) = update { setProperty(ORGANIZATION, name) }

    fun signOutOrganization() = update { remove(ORGANIZATION) }

    private fun update(change: java.util.Properties.() -> Unit) = loadProperties(file).apply(change).store(file)

    private companion object {
        const val ACCOUNT = "account."
        const val ORGANIZATION = "organization"
    }
}
