// Stand-in loader glue for tests (not Fabric Loader): runs JUnit inside the transforming class loader, so tests see the mixins applied.
package standin.test;

import org.junit.platform.launcher.LauncherInterceptor;

import standin.Boot;

public final class TransformingInterceptor implements LauncherInterceptor {
    @Override
    public <T> T intercept(Invocation<T> invocation) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(Boot.loader());
        try {
            return invocation.proceed();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {}
}
