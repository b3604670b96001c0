package fentalia.commonmodule.Utils;

class SerialExecutorClosure2 implements Runnable {
    Runnable task;
    SerialExecutor executor;

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            executor.scheduleNext();
        }
    }
}
