CREATE TABLE cache_manager (
    id          BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    server_ip   VARCHAR(64)  NOT NULL,
    server_host VARCHAR(255) NOT NULL,
    cache_name  VARCHAR(128) NOT NULL,
    status      VARCHAR(32)  NOT NULL,
    UNIQUE (server_ip, server_host, cache_name)
);
