/*
 * Part of the local server stand-in (see LocalServer): the verification codes that the real servers send
 * to the account's phone or mail. Each code issued is written to a file in the server's folder, where a
 * user of the stand-in reads it (README); a check passes only for the last code issued, and uses it up.
 * One store (one file) serves one family of code requests.
 */
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

public class CodeStore {
    private final File file;
    private final SecureRandom random = new SecureRandom();

    public CodeStore(File file) {
        this.file = file;
    }

    /** A new six-digit code, in place of the one issued before. */
    public synchronized String issue() throws IOException {
        String code = String.format("%06d", random.nextInt(1_000_000));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), code.getBytes(StandardCharsets.UTF_8));
        return code;
    }

    public synchronized boolean check(String code) throws IOException {
        if (!file.isFile() || !new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).equals(code)) return false;
        return file.delete();
    }
}
