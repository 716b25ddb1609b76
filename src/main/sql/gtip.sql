-- gtip的数据库与用户(MariaDB/MySQL)：gtip为运行库，gtip_test为测试库；表结构由hibernate维护
CREATE DATABASE IF NOT EXISTS gtip DEFAULT CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS gtip_test DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'gtip'@'localhost' IDENTIFIED BY 'gtip';
CREATE USER IF NOT EXISTS 'gtip'@'127.0.0.1' IDENTIFIED BY 'gtip';
GRANT ALL PRIVILEGES ON gtip.* TO 'gtip'@'localhost', 'gtip'@'127.0.0.1';
GRANT ALL PRIVILEGES ON gtip_test.* TO 'gtip'@'localhost', 'gtip'@'127.0.0.1';
FLUSH PRIVILEGES;
