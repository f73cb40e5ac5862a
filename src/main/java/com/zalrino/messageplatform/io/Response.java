package com.zalrino.messageplatform.io;

/**
 * Answer to a Request, or data pushed for a subscription: a status, the endpoint's name and the
 * body bytes (UTF-8 JSON).
 */
public class Response extends Command {

    private Integer status;
    private String endpoint;
    private byte[] body;

    public Response() {
        super(Type.RESPONSE);
    }

    public Response(int status, String endpoint, byte[] body) {
        this();
        this.status = status;
        this.endpoint = endpoint;
        this.body = body;
    }

    public Integer getStatus() {
        return status;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public String description() {
        return super.description() + " " + endpoint + " " + status;
    }
}
