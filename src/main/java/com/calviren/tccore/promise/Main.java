/*
 * Demo chain made of a synchronous step, an async step that sleeps and throws, a then step and a
 * second async step, ending in error and finished handlers. Only the first two steps run, printing
 * "1111111" and then "aaaaaaa AAAA".
 */
package com.calviren.tccore.promise;

public class Main {
    public static void main(String... args) {
        Promise.handle(new Handler<String>() {
            @Override
            public String handle() throws Throwable {
                System.out.println(toString());
                return "AAAA";
            }

            @Override
            public String toString() {
                return "1111111";
            }
        }).asyncThen(new AsyncThenHandler<Long, String>() {

            public void handle(ResultHandler<Long> resultHandler, String param) throws Throwable {
                System.out.println(toString() + " " + param);
                Thread.sleep(3000);
                // After three seconds this throw rejects the step. next() copies the
                // NullPointerException down past the then step and the second async step to the
                // last promise. That promise's error handler prints "777777 error ..." and its
                // finish handler prints "6666666 null error ...".
                throw new NullPointerException("AAffffff");
            }

            @Override
            public String toString() {
                return "aaaaaaa";
            }
        }).then(new ThenHandler<String, Long>() {
            @Override
            public String handle(Long param) throws Throwable {
                System.out.println(toString() + " " + param);
                Thread.sleep(1000);
                return "AABBBBBBB";
            }

            @Override
            public String toString() {
                return "bbbbbbbbb";
            }
        }).asyncThen(new AsyncThenHandler<String, String>() {
            @Override
            public void handle(ResultHandler<String> resultHandler, String param) throws Throwable {
                System.out.println(toString() + " " + param);
                Thread.sleep(2000);
                resultHandler.resolve("AAABBBCCCCDDDDD");
            }

            @Override
            public String toString() {
                return "ccccc";
            }
        }).error(new ErrorHandler() {
            public void handle(Throwable throwable) {
                System.out.println(toString() + " error " + throwable);
            }
            @Override
            public String toString() {
                return "777777";
            }
        }).finished(new FinishHandler<String>() {
            public void handle(String currentReturn, Throwable throwable) {
                System.out.println(toString() + " " + currentReturn + " error " + throwable);
            }
            @Override
            public String toString() {
                return "6666666";
            }
        });
    }
}
