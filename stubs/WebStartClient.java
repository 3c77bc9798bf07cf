// Stand-in for the JNLP client (Java Web Start) that runs the installer from an installer-desc:
// it hands the installer its services, runs SoftphoneJNLPInstaller.main and exits with 0 after
// installSucceeded, 1 otherwise. Run it with `java -cp CLASSPATH stubs/WebStartClient.java ARGS`.

import com.syratec.jnlpinstaller.SoftphoneJNLPInstaller;

import java.lang.reflect.Proxy;

import javax.jnlp.BasicService;
import javax.jnlp.ExtensionInstallerService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;

public class WebStartClient {

    private static boolean succeeded = false;

    public static void main(String[] args) {
        // One proxy is the stub and both services; it answers only the members the installer calls.
        Object client = Proxy.newProxyInstance(WebStartClient.class.getClassLoader(),
                new Class<?>[] {ServiceManagerStub.class, BasicService.class, ExtensionInstallerService.class},
                (proxy, method, params) -> {
                    switch (method.getName()) {
                        case "lookup":
                            return proxy;
                        case "setStatus":
                            System.out.println("client status: " + params[0]);
                            return null;
                        case "installSucceeded":
                            succeeded = true;
                            System.out.println("client: installSucceeded(" + params[0] + ")");
                            return null;
                        case "installFailed":
                            System.out.println("client: installFailed()");
                            return null;
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        ServiceManager.setServiceManagerStub((ServiceManagerStub) client);
        SoftphoneJNLPInstaller.main(args);
        System.exit(succeeded ? 0 : 1);
    }
}
